/*
 * Holds one list item: an image string, a title and a type fixed at construction, plus a selection
 * flag that can be toggled.
 */
package com.drabetia;

class Constructor_Items {
    private String image;
    private String title;
    private int type;
    boolean isSelected;

    /**
     * isSelected is unboxed from a Boolean, so passing null throws a NullPointerException.
     */
    public Constructor_Items(String image, String title, Boolean isSelected, int type) {
        this.image = image;
        this.title = title;
        this.isSelected = isSelected;
        this.type = type;
    }

    public String getImage() {

        return image;
    }

    public String getTitle() {

        return title;
    }

    public int getType() {

        return type;
    }

    public boolean getSelected() {

        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
