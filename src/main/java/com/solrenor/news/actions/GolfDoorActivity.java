/*
 * Hosts the app's main screen: a bottom radio-group navigation that swaps five fragments in one
 * container, plus a version check and a location lookup on every resume. setupViews wires the
 * navigation listener, and onCreate then checks the home button so that listener shows the first
 * fragment. Every later tab change goes through onSwitchContentFrom, which keeps fragments alive
 * by tag and hides or shows them instead of replacing them. mContentFragment is the state shared
 * by switching, key handling and the hand-driven fragment lifecycle calls. Location fixes, cached
 * or delivered later to the listener, reach the shared NetworkService through setLocation.
 */
package com.solrenor.news.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.solrenor.news.R;
import com.solrenor.news.actions.fragments.ChannelFragment;
import com.solrenor.news.actions.fragments.CommunityFragment;
import com.solrenor.news.actions.fragments.HomeFragment;
import com.solrenor.news.actions.fragments.LiveCatalogFragment;
import com.solrenor.news.actions.fragments.MyFragment;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.VersionEntity;
import com.solrenor.news.util.ActivityManager;
import com.solrenor.news.util.Utils;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class GolfDoorActivity extends BaseAppCompatActivity {

    /**
     * Created in onCreate and used by the version request in onResume and by setLocation, so
     * location callbacks expect it to be set already.
     */
    private NetworkService mService;

    private RadioGroup mNavigationContainer;
    /**
     * Receives updates requested by getLocation. It is registered only when no last known fix
     * exists, and it is removed in onPause.
     */
    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    /**
     * Maps each navigation button to a fragment class name, which also serves as the fragment tag,
     * and sets the action bar visibility and title for that tab. The home and program tabs hide
     * the bar, and the program tab leaves the previous title in place.
     */
    private RadioGroup.OnCheckedChangeListener mNavigationChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            switch (checkedId) {
                case R.id.navigation_action_home:
                    getSupportActionBar().hide();
                    setToolbarTitle(R.string.navigation_home);
                    onSwitchContentFrom(HomeFragment.class.getName(), null);
                    break;
                case R.id.navigation_action_channel:
                    getSupportActionBar().show();
                    setToolbarTitle(R.string.navigation_channel);
                    onSwitchContentFrom(ChannelFragment.class.getName(), null);
                    break;
                case R.id.navigation_action_community:
                    getSupportActionBar().show();
                    setToolbarTitle(R.string.navigation_community);
                    onSwitchContentFrom(CommunityFragment.class.getName(), null);
                    break;
                case R.id.navigation_action_program:
                    getSupportActionBar().hide();
                    onSwitchContentFrom(LiveCatalogFragment.class.getName(), null);
                    break;
                case R.id.navigation_action_my:
                    getSupportActionBar().show();
                    setToolbarTitle("");
                    onSwitchContentFrom(MyFragment.class.getName(), null);
                    break;
            }
        }
    };
    /**
     * The fragment currently shown. It is null until the first switch, and onSwitchContentFrom
     * uses that to choose a plain add over hide-and-add.
     */
    private Fragment mContentFragment;
    /**
     * Time of the last back press that showed the exit toast. Starting at zero makes the first
     * press always show it.
     */
    private long exitTime = 0; // 退出时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_golf_main_layout);

        // Registered so that ActivityManager.finishActivities, called when the update dialog is
        // cancelled, also closes this screen.
        ActivityManager.addActivity(this);
        mService = NetworkService.newInstance(this);
        // Relies on setupViews having assigned mNavigationContainer and its listener. Checking the
        // home button fires that listener, which shows HomeFragment as the first content.
        RadioButton navigationHome = mNavigationContainer.findViewById(R.id.navigation_action_home);
        navigationHome.setChecked(true);
    }

    @Override
    protected void setupViews() {

        mNavigationContainer = getViewById(R.id.navigation_action_container);
        mNavigationContainer.setOnCheckedChangeListener(mNavigationChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so the update check repeats each time the screen returns to the
        // foreground.
        mService.onPost("api/setting/version.do?query")
                .onRequest(new ArrayCallback<VersionEntity>(VersionEntity.class) {

                    @Override
                    public void onSuccess(Response<List<VersionEntity>> response) {
                        List<VersionEntity> body = response.body();
                        // Only the first entry of the returned list is compared, and an empty list
                        // shows nothing.
                        if (!body.isEmpty()) {
                            final VersionEntity entity = body.get(0);
                            int versionCode = Utils.getCurrentVersionCode(GolfDoorActivity.this);
                            // Example: an installed code of 12 and a server code of 13 shows the
                            // dialog, while equal or lower server codes do nothing.
                            if (entity.versioncode > versionCode) {
                                // Not cancelable, so the user must pick download or cancel to
                                // dismiss it.
                                new AlertDialog.Builder(GolfDoorActivity.this)
                                        .setTitle(getResources().getString(R.string.format_label_new_version, entity.versionname))
                                        .setMessage(entity.content)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.label_download, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                // Opens the package path from the entity in whatever
                                                // app handles ACTION_VIEW, and this screen stays
                                                // open behind it.
                                                intent.setData(Uri.parse("https://downloads.example/apk/" + entity.url));
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Declining the update closes every activity
                                                // registered with ActivityManager, so the app exits
                                                // instead of running the old version.
                                                ActivityManager.finishActivities();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        }
                    }
                });

        // Called right after the version request is sent; it does not wait for that response.
        getLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // getLocation asks for updates again on resume.
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(mLocationListener);
    }

    private void getLocation() {
        // Nothing is requested while the app's location setting reports off.
        if (!Utils.getLocationState(this)) return;
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Network is both the default and the first choice, and GPS is used only when network is
        // not enabled but GPS is. If neither is enabled, the network provider name is still used.
        String provider = LocationManager.NETWORK_PROVIDER;
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        Location location = locationManager.getLastKnownLocation(provider);
        // A cached fix is used at once and no updates are requested. Otherwise updates come at
        // least 1000 ms apart and after 10 m of movement, until onPause removes the listener.
        if (location != null) {
            setLocation(location);
        } else {
            locationManager.requestLocationUpdates(provider, 1000, 10f, mLocationListener);
        }
    }

    /**
     * Hands the coordinates to the NetworkService instance, which both the cached fix and the
     * listener path reach.
     */
    private void setLocation(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        mService.setLocation(latitude, longitude);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the live catalog is showing, it receives every key event and its return value is
        // final. super.onKeyDown is not called, so back-key handling then depends on that
        // fragment.
        if (mContentFragment instanceof LiveCatalogFragment) {
            return ((LiveCatalogFragment) mContentFragment).onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the navigation bar so the content gets the full height, and any other
        // orientation shows it again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mNavigationContainer.setVisibility(View.GONE);
        } else {
            mNavigationContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the fragment by tag first, so each class is instantiated once and then reused.
     * Example: the first switch to home adds it; switching to channel hides home and adds channel;
     * switching back to home hides channel and shows the existing home. Switching to the fragment
     * already shown does nothing.
     */
    private void onSwitchContentFrom(String tag, Bundle extras) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(getApplicationContext(), tag, extras);
        }
        if (mContentFragment != fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (mContentFragment == null) { // 第一次切换
                transaction.add(R.id.main_views_container, fragment, tag);
            } else if (!fragment.isAdded()) { // 该fragment是第一次显示
                transaction
                        .hide(mContentFragment)
                        .add(R.id.main_views_container, fragment, tag);
                // hide does not change a fragment's lifecycle, so onPause is called by hand to
                // tell the outgoing fragment it is out of view.
                mContentFragment.onPause();
            } else {
                transaction
                        .hide(mContentFragment)
                        .show(fragment);
                mContentFragment.onPause();
                // The reshown fragment gets onAttach and onResume by hand, mirroring the onPause
                // sent to the fragment being hidden. The live catalog also gets onRecovery.
                fragment.onAttach((Context) this);
                fragment.onResume();
                if (fragment instanceof LiveCatalogFragment) {
                    ((LiveCatalogFragment) fragment).onRecovery();
                }
            }
            // Commits even after the state has been saved, without throwing, at the cost that this
            // switch may not be restored if the activity is recreated.
            transaction.commitAllowingStateLoss();
            // Recorded after the transaction, so the next switch hides this fragment.
            mContentFragment = fragment;
        }
    }

    @Override
    public void onBackPressed() {
        // Two presses within 1500 ms exit. For example, a press at t shows the toast and stores t;
        // a second press at t+1000 calls super, while one at t+2000 would show the toast again.
        if ((System.currentTimeMillis() - exitTime) > 1500) {
            App.showAlertToast(this, R.string.alert_exit_message);
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

}
