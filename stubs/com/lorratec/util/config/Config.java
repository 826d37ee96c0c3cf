/*
 * Stand-in for the maker's remote-config client, which no registry serves: a small working
 * replacement written from its callers. start() really GETs the config over HTTP, parses it with
 * Gson, keeps the body in the given preferences and calls the callbacks on the main thread.
 * The system property config.server (such as http://127.0.0.1:8080) replaces the URL's scheme,
 * host and port, so that runs and tests reach a config server on this machine.
 */
package com.lorratec.util.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Config<T> {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();
    private static final String KEY = "config";

    private final Builder<T> builder;
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private volatile T config;

    private Config(Builder<T> builder) {
        this.builder = builder;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * The last config fetched, else the one kept in the preferences, else null.
     */
    public T get() {
        if (config == null) {
            String body = builder.sp.getString(KEY, null);
            if (body != null) {
                config = parse(body);
            }
        }
        return config;
    }

    /**
     * Fetches the config off the main thread. On success the callbacks run on the main thread;
     * on a failure none runs. Either way the outcome goes to the analytics provider.
     */
    public void start() {
        client.newCall(new Request.Builder().url(url()).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                report("fail", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String body = response.body().string();
                    T parsed = parse(body);
                    if (parsed == null) {
                        throw new IOException("empty config");
                    }
                    config = parsed;
                    builder.sp.edit().putString(KEY, body).apply();
                } catch (Exception e) {
                    report("fail", e.toString());
                    return;
                } finally {
                    response.close();
                }
                report("success", null);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (Callback callback : callbacks) {
                            callback.onUpdate();
                        }
                    }
                });
            }
        });
    }

    private HttpUrl url() {
        // The caller's URL ends with "?", for the query that follows.
        HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder().query(null);
        String server = System.getProperty("config.server");
        if (server != null) {
            HttpUrl local = HttpUrl.get(server);
            url.scheme(local.scheme()).host(local.host()).port(local.port());
        }
        return url.addQueryParameter("pubid", builder.pubid)
                .addQueryParameter("module", builder.moduleId)
                .addQueryParameter("version_code", String.valueOf(builder.versionCode))
                .addQueryParameter("version", builder.version)
                .build();
    }

    /**
     * With a wrapper class the whole response is T; otherwise T is its "data" member.
     */
    private T parse(String body) {
        if (builder.wrapperClass) {
            return gson.fromJson(body, builder.type);
        }
        return gson.fromJson(JsonParser.parseString(body).getAsJsonObject().get("data"), builder.type);
    }

    private void report(String outcome, String error) {
        Map<String, Object> map = new HashMap<>();
        map.put("module", builder.moduleId);
        if (error != null) {
            map.put("error", error);
        }
        builder.analyticsProvider.onEvent(builder.analyticsPrefix + "_config_" + outcome, map);
    }

    public interface Callback {
        void onUpdate();
    }

    public interface AnalyticsProvider {
        void onEvent(String tag, Map<String, Object> map);
    }

    public static class Builder<T> {
        private final Class<T> type;
        private final String url;
        private final String pubid;
        private final String moduleId;
        private final int versionCode;
        private final String version;
        private SharedPreferences sp;
        private String analyticsPrefix;
        private boolean wrapperClass;
        private AnalyticsProvider analyticsProvider;

        public Builder(Context context, Class<T> type, String url, String pubid, String moduleId,
                       int versionCode, String version) {
            this.type = type;
            this.url = url;
            this.pubid = pubid;
            this.moduleId = moduleId;
            this.versionCode = versionCode;
            this.version = version;
        }

        public Builder<T> setSp(SharedPreferences sp) {
            this.sp = sp;
            return this;
        }

        public Builder<T> setAnalyticsPrefix(String analyticsPrefix) {
            this.analyticsPrefix = analyticsPrefix;
            return this;
        }

        public Builder<T> setWrapperClass(boolean wrapperClass) {
            this.wrapperClass = wrapperClass;
            return this;
        }

        public Builder<T> setAnalyticsProvider(AnalyticsProvider analyticsProvider) {
            this.analyticsProvider = analyticsProvider;
            return this;
        }

        public Config<T> build() {
            return new Config<>(this);
        }
    }
}
