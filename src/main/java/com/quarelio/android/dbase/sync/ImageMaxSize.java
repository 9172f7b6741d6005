package com.quarelio.android.dbase.sync;

/**
 * The size a larger image is scaled down towards: it is halved only while both halves stay at or
 * above it, so it is never scaled below it.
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
