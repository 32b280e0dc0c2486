/*
 * Immutable pair of an image resource id and a title, read back through its two getters.
 */
package com.drabetia;

class Constructor_Items2 {
    private final int image;
    private final String title;

    public Constructor_Items2(int image, String title) {
        this.image = image;
        this.title = title;
    }

    public int getImage() {

        return image;
    }

    public String getTitle() {

        return title;
    }
}
