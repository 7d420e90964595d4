/*
 * Stand-in for PictureSelector's PictureConfig: a small working replacement, written from the
 * app's calls.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** Selection mode: one picture. */
    public static final int SINGLE = 1;
    /** Compress mode: the system's. */
    public static final int SYSTEM_COMPRESS_MODE = 1;
    /** The request code the app uses for picking. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
