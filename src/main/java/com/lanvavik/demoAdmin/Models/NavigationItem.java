package com.lanvavik.demoAdmin.Models;

/**
 * A drawer entry: its label and its icon (a drawable id).
 */
public class NavigationItem {

    String title;
    int image;

    public NavigationItem(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
