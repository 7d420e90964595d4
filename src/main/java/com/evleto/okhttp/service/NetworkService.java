/*
 * Builds and sends one OkGo POST request. The caller chains newInstance, onPost and any addParams
 * or addFileParams calls, then finishes with onRequest. onRequest reads the default
 * SharedPreferences for the host, and for the location that setLocation stores there, and sends
 * them with the collected parameters.
 */
package com.evleto.okhttp.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NetworkService {
    private Context context;
    private String url;
    /**
     * A repeated key replaces the earlier value. The map is never cleared, so calling onRequest
     * again on the same instance resends every parameter.
     */
    private Map<String, Object> params = new HashMap<>();
    private SharedPreferences preferences;
    /**
     * 主机地址[线上]
     */
    public static final String BASE_URL = "https://app.demo-host.example/api/";

    private NetworkService(Context context) {
        this.context = context;
    }

    public static NetworkService newInstance(Context context) {
        return new NetworkService(context);
    }

    /**
     * 向服务器发送Post请求
     */
    public NetworkService onPost(String url) {
        this.url = url;
        return this;
    }

    public void setLocation(double lat, double lng) {
        // The preferences field is loaded lazily and is used only here. onRequest looks up the
        // default preferences itself.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Coordinates are stored as strings, so 31.5 becomes "31.5". onRequest sends them as the
        // latitude and longitude headers, or as empty strings if setLocation was never called.
        // apply() writes the values asynchronously.
        editor.putString("lat", String.valueOf(lat));
        editor.putString("lng", String.valueOf(lng));
        editor.apply();
    }

    /**
     * 添加Post请求参数
     */
    public NetworkService addParams(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * 添加文件上传请求
     */
    public NetworkService addFileParams(String key, File file) {
        params.put(key, file);
        return this;
    }

    /**
     * 结束请求方法
     */
    public <T> void onRequest(DialogCallback<T> callback) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The url set by onPost is appended to the "host" preference (BASE_URL when unset), so it
        // must be relative; onPost must be called before onRequest.
        PostRequest post = OkGo.post(preferences.getString("host", BASE_URL).concat(url));
        // The request is tagged with the callback's unique tag, so it can be identified later
        // through that tag.
        post.tag(callback.getUniqueTag());
        post.headers("latitude", preferences.getString("lat", ""));
        post.headers("longitude", preferences.getString("lng", ""));
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            // A File value goes as a file part. Any other value is sent as String.valueOf(value),
            // so a null value becomes "null".
            if (value instanceof File) {
                post.params(key, (File) value);
            } else {
                post.params(key, String.valueOf(value));
            }
        }
        post.execute(callback);
    }
}
