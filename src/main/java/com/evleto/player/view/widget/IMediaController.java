package com.evleto.player.view.widget;

import android.view.View;
import android.widget.MediaController;

/**
 * MediaController Interface
 */

public interface IMediaController {

    /**
     * 显示在视频Surface上
     */
    void setAnchorView(View view);

    /**
     * Enable or disable the controller.
     */
    void setEnabled(boolean enabled);

    /**
     * 视频控制Activity
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Show the controller on screen.
     */
    void show();

    /**
     * returns true if the controller is currently showing.
     */
    boolean isShowing();

    /**
     * Hide the controller.
     */
    void hide();

    /**
     * Show the controller on screen for the given timeout.
     *
     * @param timeout The timeout in milliseconds.
     */
    void show(int timeout);

    /**
     * Takes a view to show with the controller, unlike the other show methods.
     */
    void showOnce(View view);
}
