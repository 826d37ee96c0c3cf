/*
 * Shows one ad view centred on a full-screen page of a given colour, then finishes itself after a
 * delay. All three values come from the starting Intent. onCreate builds the page and posts the
 * close task; onDestroy removes the task so it cannot run for a destroyed activity.
 */
package com.lorratec.lock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lorratec.ad.AdSdk;

/**
 * The gift ad page: the ad for placement "id" on a page in "color", closed after "timeout" ms.
 */
public class GiftAdActivity extends Activity {

    /**
     * The task is posted on the main looper, so finish runs on the UI thread. removeCallbacks must
     * go through this same handler to find it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String adId = getIntent().getStringExtra("id");
        // Missing extras give colour 0, which is fully transparent, and timeout 0, which closes
        // the page at the next turn of the main loop.
        int color = getIntent().getIntExtra("color", 0);
        long timeout = getIntent().getLongExtra("timeout", 0);

        FrameLayout page = new FrameLayout(this);
        page.setBackgroundColor(color);
        View ad = AdSdk.shared(this).getAdView(adId);
        // Copies the ad view's own width and height, so getAdView must return a view that already
        // has layout params. Without them this constructor gets null.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ad.getLayoutParams());
        params.gravity = Gravity.CENTER;
        page.addView(ad, params);
        setContentView(page);
        handler.postDelayed(closeTask, timeout);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(closeTask);
        super.onDestroy();
    }
}
