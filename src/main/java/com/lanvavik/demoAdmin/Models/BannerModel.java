/*
 * Plain holder for one banner: a number, an image path and a date kept as a string, so no date
 * format is checked; the setters store whatever they are given.
 */
package com.lanvavik.demoAdmin.Models;

public class BannerModel {

    int no;
    String imagePath;
    String date;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
