/*
 * Application start-up that records itself as a static instance and sets up OkGo with a custom
 * OkHttpClient. The client uses 60-second connect, read and write timeouts, full-body request
 * logging and an in-memory cookie jar. OkGo itself is set to skip caching and to retry failed
 * requests three times.
 */
package com.solrenor.news.actions;

import android.app.Application;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class BaseApplication extends Application {
    private static BaseApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance returns this object once onCreate has begun.
        mInstance = this;

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("Golf.Http.Log");
        // BODY level logs complete request and response bodies under the "Golf.Http.Log" tag.
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.ALL);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.addInterceptor(loggingInterceptor);
        //////////////////////////////////////同步Cookie////////////////////////////////////
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        // The memory cookie store keeps cookies only for the life of the process.
        OkHttpClient client = builder.build();
        //////////////////////////////////////OkGo初始化////////////////////////////////////

        OkGo.getInstance().init(this)
                .setOkHttpClient(client)
                .setCacheMode(CacheMode.NO_CACHE)
                .setRetryCount(3);
    }

    /**
     * Returns null until the system has called onCreate.
     */
    public static synchronized BaseApplication getInstance() {
        return mInstance;
    }
}
