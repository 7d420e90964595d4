/*
 * Abstract base for the app's fragments: it inflates the layout id a subclass supplies and hands
 * the new view to that subclass's setupViews. It also keeps one spinner progress dialog with a
 * message that persists between shows. The Activity is stored as mContext in onCreate, before any
 * view work, so subclasses can use it for dialogs, intents and requests. The dialog is created
 * lazily by showProgressDialog, so calls that touch it directly must come after the first show.
 */
package com.solrenor.news.actions.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrenor.news.R;

/**
 * 基础的fragment
 */

public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    private ProgressDialog mProgressDialog;
    private String message;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A subclass returning 0 gets the default Fragment view, which is null, so no layout is
        // inflated for it.
        if (getLayoutResId() != 0)
            return inflater.inflate(getLayoutResId(), container, false);
        else return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    protected abstract void setupViews(View view);

    protected abstract int getLayoutResId();

    /**
     * Relies on getView(), so it only works once onCreateView has produced a view, as it has by
     * the time setupViews runs.
     */
    protected <T extends View> T getViewById(int id) {
        return getView().findViewById(id);
    }

    void setProgressDialogMessage(@StringRes int messageId) {
        message = getResources().getString(messageId);
    }

    void setProgressDialogMessage(String msg) {
        message = msg;
    }

    /**
     * The same dialog object is reused on every show; its style, message and cancel listener are
     * set again each time before show().
     */
    void showProgressDialog() {
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The default loading text is written into the field, so it also becomes the message for
        // later shows until a setter replaces it.
        if (null == message)
            message = getString(R.string.dialog_loading_message);
        mProgressDialog.setMessage(message);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onDialogCancel(dialog);
            }
        });
        mProgressDialog.show();
    }

    /**
     * Needs showProgressDialog to have run first, since mProgressDialog stays null until then.
     */
    void setProgressDialogCancelable(boolean cancelable) {
        mProgressDialog.setCancelable(cancelable);
    }

    void dismissProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    public void onDialogCancel(DialogInterface dialog) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
