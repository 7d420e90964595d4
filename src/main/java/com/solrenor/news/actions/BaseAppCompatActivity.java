/*
 * Base screen for the app's activities. The onCreate overload that takes a layout sets the content
 * view, wires the toolbar with a separate title TextView, calls the subclass's setupViews, and
 * then builds a spinner progress dialog. Subclasses must use that overload, because it is the only
 * place setupViews is called. The progress message and cancelability are kept in fields and
 * applied each time showProgressDialog runs. Every onResume checks connectivity and, when there is
 * none, offers to open the network settings or close the screen.
 */
package com.solrenor.news.actions;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solrenor.news.R;

public abstract class BaseAppCompatActivity extends AppCompatActivity {
    private ProgressDialog mProgressDialog;
    private CharSequence message;
    private TextView mTitle;
    private boolean isCancelable = true;

    /**
     * Order matters: setupViews runs after the layout and toolbar exist but before mProgressDialog
     * is created. Calling showProgressDialog from setupViews would therefore hit a null dialog.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState, @LayoutRes int layout) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        Toolbar toolbar = getViewById(R.id.toolbar);
        mTitle = getViewById(R.id.toolbar_title);
        // A subclass returning 0 from getToolbarTitle keeps whatever text the layout gives the
        // title view.
        if (mTitle != null && getToolbarTitle() != 0) {
            mTitle.setText(getToolbarTitle());
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The ActionBar's own title is hidden because mTitle shows the title instead.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
        }
        setupViews();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    protected abstract void setupViews();

    /**
     * Defaults to the app name; override to change it, or return 0 to leave the title untouched.
     */
    protected int getToolbarTitle() {
        return R.string.app_name;
    }

    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    /**
     * Called when the progress dialog is cancelled<br/>
     * Override this method to react to the cancellation;
     **/
    public void onDialogCancel(DialogInterface dialog) {
    }


    /**
     * Routes the dialog's cancel event to onDialogCancel, so subclasses can react by overriding
     * it.
     */
    private final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            onDialogCancel(dialog);
        }
    };

    /**
     * Does nothing when the layout has no toolbar_title view.
     */
    public void setToolbarTitle(CharSequence text) {
        if (mTitle != null) {
            mTitle.setText(text);
        }
    }

    public void setToolbarTitle(@StringRes int text) {
        if (mTitle != null) {
            mTitle.setText(text);
        }
    }

    /**
     * The text on Progress Dialog, if not set, will show default text if call showProgressDialog
     **/
    protected void setProgressMessage(@StringRes int message) {
        this.message = getResources().getString(message);
    }

    /**
     * The text on Progress Dialog, if not set, will show default text if call showProgressDialog
     **/
    protected void setProgressMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * Whether the Progress Dialog can be cancelled, applied by showProgressDialog
     **/
    protected void setProgressDialogCancelable(boolean cancelable) {
        this.isCancelable = cancelable;
    }

    /**
     * Show progress dialog with message
     **/
    protected void showProgressDialog() {
        if (message == null) {
            // The default is stored in the field, so later calls keep it until setProgressMessage
            // replaces it.
            message = getString(R.string.dialog_loading_message);
        }
        mProgressDialog.setMessage(message);
        // Cancelability and the listener are applied on every show, so setter calls made between
        // shows take effect.
        mProgressDialog.setCancelable(isCancelable);
        mProgressDialog.setOnCancelListener(onCancelListener);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The return type is inferred from the caller's assignment; an id missing from the layout
     * gives null.
     */
    protected <T extends View> T getViewById(int id) {
        return findViewById(id);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline, and so does one reporting unavailable.
        if (connManager.getActiveNetworkInfo() != null) {
            return connManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the prompt appears again whenever the user comes back still
        // offline, for example from the settings screen.
        if (!isNetworkAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.message_notfound_network)
                    .setMessage(R.string.message_setting_network_now);
            builder.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent;
                    // Above API 10 the wireless settings action is used. Older versions target the
                    // settings component by name.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName("com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction(Intent.ACTION_VIEW);
                    }
                    startActivity(intent);
                }
            }).setNegativeButton(R.string.next_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Declining closes this screen entirely.
                    finish();
                }
            }).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow closes the screen, and the item is still passed on to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
