/*
 * Stand-in for PictureSelector's LocalMedia: a small working replacement, written from the app's
 * calls.
 */
package com.luck.picture.lib.entity;

/**
 * A picked picture as a local file. This stand-in neither crops nor compresses, so the cut and
 * compress paths are both that file.
 */
public class LocalMedia {

    private final String mPath;

    public LocalMedia(String path) {
        mPath = path;
    }

    public String getCutPath() {
        return mPath;
    }

    public String getCompressPath() {
        return mPath;
    }
}
