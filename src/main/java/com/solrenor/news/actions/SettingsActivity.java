/*
 * Builds the settings screen and routes every row tap through one shared click listener.
 * setupViews fills each row from local state: the cache folder size, the installed version name
 * and the chosen non-Wi-Fi alert label. It also hides the exit row for logged-out users. Taps then
 * clear the cache and measure it again, ask the server for the newest version and offer a download
 * when its code is higher, pick a new alert label from a list dialog, or log the user out and
 * close the screen. Analytics sessions are paired in onResume and onPause.
 */
package com.solrenor.news.actions;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.solrenor.news.R;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.UserEntity;
import com.solrenor.news.entitys.VersionEntity;
import com.solrenor.news.util.ActivityManager;
import com.solrenor.news.util.ParseText;
import com.solrenor.news.util.Utils;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SettingsActivity extends BaseAppCompatActivity {

    /**
     * Index into mAlertItems of the chosen non-Wi-Fi alert option. It starts at 0 and only the
     * list dialog changes it; nothing stores it, so each new instance of this screen shows the
     * first label again.
     */
    private int position = 0; // NOTE 标识
    private TextView mCacheSize;
    private TextView mNonWifiMessage;
    /**
     * Labels for the non-Wi-Fi alert choices, loaded in setupViews. The same array feeds both the
     * row text and the list dialog, so any index the dialog reports is a valid position.
     */
    private String[] mAlertItems; // NOTE 弹框提示

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_settings_layout);
    }

    @Override
    protected void setupViews() {
        final TableRow clearLayout = getViewById(R.id.action_clear_cache);
        clearLayout.setOnClickListener(mClickListener);
        mCacheSize = getViewById(R.id.text_cache_size);
        // The cache size is measured here, when the views are set up, and again after each clear;
        // it is not measured again when the screen resumes.
        long size = new Utils().getFolderSize(getCacheDir());
        mCacheSize.setText(ParseText.formatByteSize(size));

        final TableRow checkLayout = getViewById(R.id.action_check_version);
        checkLayout.setOnClickListener(mClickListener);
        final TextView versionName = getViewById(R.id.text_version_code);
        versionName.setText(Utils.getCurrentVersionName(this));

        final TableRow serviceLayout = getViewById(R.id.action_service_hotline);
        serviceLayout.setOnClickListener(mClickListener);

        final TableRow alertLayout = getViewById(R.id.action_non_wifi_alert);
        alertLayout.setOnClickListener(mClickListener);
        mNonWifiMessage = getViewById(R.id.text_non_wifi_alert);
        mAlertItems = getResources().getStringArray(R.array.alert_actions);

        // Must run after mAlertItems is loaded just above; showing position 0 requires the string
        // array to have at least one entry.
        mNonWifiMessage.setText(mAlertItems[position]);
        final TextView exitAction = getViewById(R.id.action_exit);
        exitAction.setOnClickListener(mClickListener);
        // 不是登录状态
        if (!UserEntity.getLoginState()) {
            exitAction.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics session covers exactly the
        // time this screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 点击事件处理
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves all rows; the tapped view's id picks the action, and ids without
            // a case do nothing.
            switch (v.getId()) {
                case R.id.action_clear_cache: // 清除缓存
                    // Empties the cache directory and then measures it again, so the label shows
                    // whatever is actually left rather than assuming zero.
                    Utils.deleteFolder(getCacheDir(), false);
                    long size = new Utils().getFolderSize(getCacheDir());
                    mCacheSize.setText(ParseText.formatByteSize(size));
                    break;
                case R.id.action_check_version: // 版本更新
                    // The request is asynchronous; the update dialog or the toast appears later,
                    // from the callback, once the server answers.
                    NetworkService service = NetworkService.newInstance(SettingsActivity.this);
                    service.onPost("api/setting/version.do?query")
                            .onRequest(new ArrayCallback<VersionEntity>(VersionEntity.class) {

                                public void onSuccess(Response<List<VersionEntity>> response) {
                                    // Only the first entry of the returned list is used; an empty
                                    // list produces neither a dialog nor a toast.
                                    List<VersionEntity> entitys = response.body();
                                    if (!entitys.isEmpty()) {
                                        final VersionEntity entity = entitys.get(0);
                                        // A newer release is detected only by comparing integer
                                        // version codes. For example, a server versioncode of 12
                                        // against an installed code of 11 shows the dialog, while
                                        // 11 or lower shows the up-to-date toast.
                                        int versionCode = Utils.getCurrentVersionCode(SettingsActivity.this);
                                        // 有新版本
                                        if (entity.versioncode > versionCode) {
                                            // The dialog is not cancelable, so it closes only
                                            // through one of its two buttons. Its title embeds the
                                            // server's version name and its body shows the
                                            // server's content text.
                                            new AlertDialog.Builder(SettingsActivity.this)
                                                    // 设置对话框标题
                                                    .setTitle(getResources().getString(R.string.format_label_new_version, entity.versionname))
                                                    // 设置显示的内容
                                                    .setMessage(entity.content).setCancelable(false)
                                                    // 添加确定按钮
                                                    .setPositiveButton(R.string.label_download,
                                                            new DialogInterface.OnClickListener() {// 确定按钮的响应事件
                                                                public void onClick(
                                                                        final DialogInterface dialog,
                                                                        final int which) {
                                                                    // Opens the download address in a browser: the
                                                                    // server's url field is appended to a fixed prefix,
                                                                    // and the chooser lets the user pick which app
                                                                    // handles the view intent.
                                                                    final Intent intent = new Intent();
                                                                    intent.setAction(Intent.ACTION_VIEW);
                                                                    intent.setData(Uri
                                                                            .parse("https://app.example/download/"
                                                                                    + entity.url));
                                                                    startActivity(Intent.createChooser(
                                                                            intent, "请选择浏览器"));
                                                                }
                                                            })
                                                    // 添加返回按钮
                                                    .setNegativeButton(R.string.label_cancel,
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(
                                                                        final DialogInterface dialog,
                                                                        final int which) {

                                                                    ActivityManager
                                                                            .finishActivities();
                                                                }
                                                            }).create().show();
                                        } else {
                                            // 已是最新版本
                                            App.showSuccessToast(SettingsActivity.this, R.string.label_latest_version);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Response<List<VersionEntity>> response) {
                                    App.showAlertToast(SettingsActivity.this, response.getException().getMessage());
                                }
                            });
                    break;
                case R.id.action_service_hotline: // NOTE 客服热线
                    break;
                case R.id.action_non_wifi_alert: // NOTE 非WiFi提示
                    final AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this)
                            .setTitle(R.string.label_non_wifi_alert)
                            .setItems(mAlertItems, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Picking an item stores its index and updates the row label
                                    // at once. The negative button has no listener, so cancelling
                                    // keeps the previous choice.
                                    position = which;
                                    mNonWifiMessage.setText(mAlertItems[position]);
                                }
                            })
                            .setNegativeButton(R.string.label_cancel, null)
                            .create();
                    alertDialog.show();
                    break;
                case R.id.action_exit:
                    // Logging out clears the login flag and closes settings. The exit row is shown
                    // only when this flag was true at setup, so this case runs only for a
                    // logged-in user.
                    UserEntity.setLoginState(false);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_settings;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
