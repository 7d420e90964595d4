/*
 * Runs the full-screen splash. When it first starts it checks the location permissions, records
 * whether location may be used, then asks the server for a splash advert and moves on. Every
 * permission outcome (granted, denied or never-ask) ends in openTargetPage, so the user leaves this
 * screen once that request answers. A non-empty advert list opens the advert screen with the first
 * entry, while an empty list or an error goes straight to GolfDoorActivity.
 */
package com.solrenor.news.actions;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.solrenor.news.R;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.WelcomeEntity;
import com.solrenor.news.util.Utils;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.parceler.Parcels;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class WelcomeActivity extends FragmentActivity {

    /** Set when the permission check starts, so a later start does not run it again. */
    private boolean isChecked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome_layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start only: if the activity starts again before it finishes, the
        // pending check and advert request already lead on to the next screen.
        if (!isChecked) {
            isChecked = true;
            WelcomeActivityPermissionsDispatcher.showFineLocationWithPermissionCheck(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Requests the splash advert with model 1 and hands off to the next screen. Both callbacks
     * call finish, so pressing Back on the next screen never returns to the splash.
     */
    private void openTargetPage() {
        NetworkService.newInstance(this).onPost("api/ads/splash.do?get")
                .addParams("model", 1)
                .onRequest(new ArrayCallback<WelcomeEntity>(WelcomeEntity.class) {

                    public void onSuccess(Response<List<WelcomeEntity>> response) {
                        final Intent intent = new Intent();
                        final List<WelcomeEntity> entitys = response.body();
                        if (entitys.isEmpty()) {
                            intent.setClass(WelcomeActivity.this, GolfDoorActivity.class);
                        } else {
                            intent.setClass(WelcomeActivity.this, AdvdisplayActivity.class);
                            // The first advert is wrapped with Parcels and passed under this extra
                            // key; any further entries in the list are dropped.
                            intent.putExtra(App.Key.EXTRA_KEY_DATA,
                                    Parcels.wrap(entitys.get(0)));
                        }
                        startActivity(intent);
                        finish();
                    }

                    public void onError(Response<List<WelcomeEntity>> response) {
                        final Intent intent = new Intent(WelcomeActivity.this, GolfDoorActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result so the dispatcher can map it to the granted, denied or
        // never-ask callback below.
        WelcomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION})
    void showFineLocation() {
        // Records the permission outcome through Utils.setLocationState before continuing; the
        // denied and never-ask callbacks record false instead.
        Utils.setLocationState(this, true);
        openTargetPage();
    }

    @OnShowRationale({Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION})
    void showRationaleForLocation(PermissionRequest request) {
        // Shows an explanation first. The dialog receives the request, so it can either proceed to
        // the system prompt or cancel, and cancelling leads to showDeniedForLocation.
        Utils.showRationaleDialog(this, R.string.message_permission_location, request);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION})
    void showDeniedForLocation() {
        Utils.setLocationState(this, false);
        openTargetPage();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION})
    void showNeverAskForLocation() {
        Utils.setLocationState(this, false);
        openTargetPage();
    }
}
