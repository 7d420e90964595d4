/*
 * Stand-in for OkGo's AbsCallback: a small working replacement, written from the app's calls.
 * onStart, onSuccess, onError and onFinish run on the main thread; convertResponse runs on
 * OkHttp's worker thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    /** Before the request is sent. */
    public void onStart(Request<T, ?> request) {
    }

    /**
     * Turns a successful (2xx) HTTP answer into the body handed to onSuccess; whatever it throws
     * goes to onError. The raw response is closed afterwards.
     */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    /** A transport failure, a non-2xx answer or an exception from convertResponse. */
    public void onError(Response<T> response) {
    }

    /** After onSuccess or onError. */
    public void onFinish() {
    }
}
