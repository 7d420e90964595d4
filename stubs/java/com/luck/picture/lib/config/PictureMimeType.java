/*
 * Stand-in for PictureSelector's PictureMimeType: a small working replacement, written from the
 * app's calls.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** The gallery type for pictures. */
    public static int ofImage() {
        return 1;
    }
}
