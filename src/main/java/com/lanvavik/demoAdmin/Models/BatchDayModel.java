/*
 * One batch's schedule entry for a single day: the batch code, the day, and start and end times,
 * all strings. Nothing checks that the end follows the start or that the day is valid.
 */
package com.lanvavik.demoAdmin.Models;

public class BatchDayModel {

    String batchCode;
    String day;
    String sTime;
    String eTime;

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getsTime() {
        return sTime;
    }

    public void setsTime(String sTime) {
        this.sTime = sTime;
    }

    public String geteTime() {
        return eTime;
    }

    public void seteTime(String eTime) {
        this.eTime = eTime;
    }
}
