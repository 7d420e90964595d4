/*
 * Shows a full-screen ad image with a five-second countdown, then moves on to GolfDoorActivity. A
 * Timer fires every second on its own thread, lowers num and posts the new value to
 * UpdateTimeHandler, which updates the countdown button on the main thread. When num reaches zero
 * it posts -1 instead, and the handler opens GolfDoorActivity and finishes. The image and its link
 * come from a WelcomeEntity unwrapped from the launching intent. Tapping the countdown skips
 * ahead, and tapping the image opens the ad's url.
 */
package com.solrenor.news.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solrenor.news.R;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.WelcomeEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import mehdi.sakout.fancybuttons.FancyButton;

import org.parceler.Parcels;

public class AdvdisplayActivity extends BaseAppCompatActivity {
    private ImageView mAdImage;
    private Timer timer = new Timer();
    private UpdateTimeHandler mHandler;
    private int num = 5;
    /**
     * With num starting at 5, the runs send 4, 3, 2, 1, 0. The sixth run, about five seconds in,
     * sees 0, stops the timer and sends -1.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (num <= 0) {
                timer.cancel();
                mHandler.sendEmptyMessage(-1);
                return;
            }
            // Pre-decrement, so the message carries the seconds still left rather than the old
            // value.
            mHandler.sendEmptyMessage(--num);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_addisplay_layout);
        // The first run fires at once, so mHandler must already exist; super.onCreate calls
        // setupViews before this line, which guarantees that.
        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void setupViews() {
        mAdImage = getViewById(R.id.image_adv_thumbnail);
        mAdImage.setOnClickListener(mClickListener);
        FancyButton actionAdCountdown = getViewById(R.id.action_ad_countdown);
        actionAdCountdown.setOnClickListener(mClickListener);
        // Shows the starting "5s" before the first tick replaces it.
        actionAdCountdown.setText(String.format(Locale.getDefault(), "%ds", num));
        mHandler = new UpdateTimeHandler(this, actionAdCountdown);
    }


    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WelcomeEntity data = Parcels.unwrap(getIntent().getParcelableExtra(App.Key.EXTRA_KEY_DATA));
        // The image is sized to the screen's pixel width and height, so it fills the display.
        Glide.with(this).load("http://app.sample-news.example/golf/" + data.pic).apply(new RequestOptions().override(dm.widthPixels, dm.heightPixels)).into(mAdImage);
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

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_ad_countdown:
                    // Stops further ticks, so the countdown does not also open GolfDoorActivity
                    // after this tap has.
                    timer.cancel();
                    startActivity(new Intent(AdvdisplayActivity.this, GolfDoorActivity.class));
                    finish();
                    break;
                case R.id.image_adv_thumbnail:
                    // Reads the same intent extra as onStart, this time for the link target
                    // instead of the image.
                    WelcomeEntity data = Parcels.unwrap(getIntent().getParcelableExtra(App.Key.EXTRA_KEY_DATA));
                    Intent intent = new Intent(AdvdisplayActivity.this, WebContentShowActivity.class);
                    intent.putExtra("data.iswelcome.income", true);
                    intent.putExtra(App.Key.EXTRA_KEY_DATA, data.url);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Gets both the activity and the button passed in, and touches nothing else. Message value -1
     * means the countdown is done; any other value is the seconds to display.
     */
    private static class UpdateTimeHandler extends Handler {
        private Activity activity;
        private FancyButton button;

        private UpdateTimeHandler(Activity activity, FancyButton button) {
            this.activity = activity;
            this.button = button;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                activity.startActivity(new Intent(activity, GolfDoorActivity.class));
                activity.finish();
            } else {
                button.setText(String.format(Locale.getDefault(), "%ds", msg.what));
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A cancelled Timer cannot be scheduled again, so the countdown goes on from num on a new
        // one.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, 1000, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopped while the screen is hidden; onRestart goes on with the countdown.
        timer.cancel();
    }
}
