/*
 * Connects WelcomeActivity's annotated location callbacks to Android's runtime permission API. The
 * check method calls the granted callback at once when both location permissions are held.
 * Otherwise it shows the rationale or asks the system directly. The result method later turns the
 * user's answer into the granted, denied or never-ask callback, and request code 1 ties the system
 * reply back to this request.
 */
package com.solrenor.news.actions;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WelcomeActivityPermissionsDispatcher {
  /**
   * Both permissions are checked and requested together; the granted path needs every one of them.
   */
  private static final String[] PERMISSION_SHOWFINELOCATION = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private static final int REQUEST_SHOWFINELOCATION = 1;

  private WelcomeActivityPermissionsDispatcher() {
  }

  static void showFineLocationWithPermissionCheck(WelcomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWFINELOCATION)) {
      target.showFineLocation();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWFINELOCATION)) {
        target.showRationaleForLocation(new WelcomeActivityShowFineLocationPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWFINELOCATION, REQUEST_SHOWFINELOCATION);
      }
    }
  }

  static void onRequestPermissionsResult(WelcomeActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWFINELOCATION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showFineLocation();
      } else {
        // After a refusal, a false rationale flag means the user chose not to be asked again, so
        // the never-ask callback runs instead of the plain denied one.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWFINELOCATION)) {
          target.showNeverAskForLocation();
        } else {
          target.showDeniedForLocation();
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class WelcomeActivityShowFineLocationPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale dialog does not keep a destroyed activity alive; proceed
     * and cancel return without doing anything once the activity has been collected.
     */
    private final WeakReference<WelcomeActivity> weakTarget;

    private WelcomeActivityShowFineLocationPermissionRequest(WelcomeActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      WelcomeActivity target = weakTarget.get();
      if (target == null) {
        return;
      }
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWFINELOCATION, REQUEST_SHOWFINELOCATION);
    }

    @Override
    public void cancel() {
      WelcomeActivity target = weakTarget.get();
      if (target == null) {
        return;
      }
      target.showDeniedForLocation();
    }
  }
}
