/*
 * Stand-in for the ad service, which is not rebuilt here. It keeps each placement's preload
 * request and hands out a plain placeholder view for a placement: one solid shape of the
 * request's size in dp, with the placement's name as its word. It loads and shows no real ads.
 */
package com.lorratec.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class AdSdk {
    private static AdSdk instance;
    private final Context context;
    private final Map<String, AdRequest> requests = new HashMap<>();

    private AdSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AdSdk shared(Context context) {
        if (instance == null) {
            instance = new AdSdk(context);
        }
        return instance;
    }

    public void setPlacementAutoCacheAdRequest(AdRequest request) {
        requests.put(request.placement, request);
    }

    /**
     * A placeholder for the placement, sized as its kept request, else as a request without a size.
     */
    public View getAdView(String placement) {
        AdRequest request = requests.get(placement);
        if (request == null) {
            request = new AdRequest.Builder(context, placement).build();
        }
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText(placement);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(Math.round(request.width * density),
                Math.round(request.height * density)));
        return view;
    }

    public static class AdRequest {
        private final String placement;
        private final int width;
        private final int height;

        private AdRequest(Builder builder) {
            placement = builder.placement;
            width = builder.width;
            height = builder.height;
        }

        public static class Builder {
            private final String placement;
            private int width = 320;
            private int height = 250;

            public Builder(Context context, String placement) {
                this.placement = placement;
            }

            /**
             * Size in dp.
             */
            public Builder setSize(int width, int height) {
                this.width = width;
                this.height = height;
                return this;
            }

            public AdRequest build() {
                return new AdRequest(this);
            }
        }
    }
}
