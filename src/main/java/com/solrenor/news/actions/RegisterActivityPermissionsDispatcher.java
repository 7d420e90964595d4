/*
 * Routes RegisterActivity's write-external-storage request. If the permission is held it calls the
 * activity's grant handler directly; if the platform advises a rationale it passes a request
 * object to the rationale handler; otherwise it asks the system with request code 0.
 * onRequestPermissionsResult must receive the activity's callback so that the answer for that code
 * reaches the grant, denied or never-ask handler. The class holds no state except its constants.
 */
package com.solrenor.news.actions;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RegisterActivityPermissionsDispatcher {
  /**
   * Links the system callback to this permission; results with any other request code are ignored.
   */
  private static final int REQUEST_SHOWEXTERNALSTORAGE = 0;

  private static final String[] PERMISSION_SHOWEXTERNALSTORAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private RegisterActivityPermissionsDispatcher() {
  }

  static void showExternalStorageWithPermissionCheck(RegisterActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWEXTERNALSTORAGE)) {
      target.showExternalStorage();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWEXTERNALSTORAGE)) {
      target.showRationaleForExternalStorage(new RegisterActivityShowExternalStoragePermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWEXTERNALSTORAGE, REQUEST_SHOWEXTERNALSTORAGE);
    }
  }

  static void onRequestPermissionsResult(RegisterActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWEXTERNALSTORAGE:
      // Passes only if every entry in grantResults is a grant.
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showExternalStorage();
        } else {
          // After a refusal, no rationale means the user chose not to be asked again, so the
          // never-ask handler runs; otherwise it is a plain denial.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWEXTERNALSTORAGE)) {
            target.showNeverAskForExternalStorage();
          } else {
            target.showDeniedForExternalStorage();
          }
        }
      break;
      default:
      break;
    }
  }

  /**
   * Keeps only a weak reference, so a rationale dialog left open does not hold the activity;
   * proceed and cancel do nothing once it has been collected.
   */
  private static final class RegisterActivityShowExternalStoragePermissionRequest implements PermissionRequest {
    private final WeakReference<RegisterActivity> weakTarget;

    private RegisterActivityShowExternalStoragePermissionRequest(RegisterActivity target) {
      this.weakTarget = new WeakReference<RegisterActivity>(target);
    }

    @Override
    public void proceed() {
      RegisterActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWEXTERNALSTORAGE, REQUEST_SHOWEXTERNALSTORAGE);
    }

    @Override
    public void cancel() {
      RegisterActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForExternalStorage();
    }
  }
}
