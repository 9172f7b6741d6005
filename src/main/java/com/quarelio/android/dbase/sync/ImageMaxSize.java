package com.quarelio.android.dbase.sync;

/**
 * The largest size an image is decoded to.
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
