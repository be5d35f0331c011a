/*
 * Holds a year, month and day as separate ints with no validation, so any values are accepted,
 * including month 0 or 13 or day 31 in February.
 */
package com.lanvavik.demoAdmin.Util;

public class datetime {

    int year;
    int month;
    int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
