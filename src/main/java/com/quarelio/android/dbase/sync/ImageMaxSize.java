package com.quarelio.android.dbase.sync;

/**
 * The size an image is scaled down towards: it is halved only while both halves stay at or above
 * it, so the decoded image is never smaller.
 */
public class ImageMaxSize {

    private final int width;
    private final int height;

    public ImageMaxSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
