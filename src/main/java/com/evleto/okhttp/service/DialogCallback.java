package com.evleto.okhttp.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.StringRes;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;

import java.util.UUID;

/**
 * The callback NetworkService.onRequest takes. After showProgressDialog it shows a progress dialog
 * from the start of the request until it finishes; without that call no dialog shows.
 */
public abstract class DialogCallback<T> extends AbsCallback<T> {
    private final String uniqueTag = UUID.randomUUID().toString();
    private Activity activity;
    private int messageRes;
    private ProgressDialog dialog;

    /**
     * A tag unique to this callback, used to tag its request.
     */
    public Object getUniqueTag() {
        return uniqueTag;
    }

    public DialogCallback<T> showProgressDialog(Activity activity, @StringRes int messageRes) {
        this.activity = activity;
        this.messageRes = messageRes;
        return this;
    }

    @Override
    public void onStart(Request<T, ?> request) {
        if (activity != null && !activity.isFinishing()) {
            dialog = ProgressDialog.show(activity, null, activity.getString(messageRes));
        }
    }

    @Override
    public void onFinish() {
        // A destroyed activity has already taken its windows down.
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
