/*
 * Pairs one date string with a map from string keys to StudentAttendanceModel entries, and prints
 * both through toString.
 */
package com.lanvavik.demoAdmin.Models;

import java.util.HashMap;

public class AttendanceModel {
    HashMap<String, StudentAttendanceModel> allAttendance; // attendance of every student for the date
    String date;

    /**
     * Keeps the passed map itself, not a copy, so a change made through either reference shows in
     * both.
     */
    public AttendanceModel(HashMap<String, StudentAttendanceModel> allAttendance, String date) {
        this.allAttendance = allAttendance;
        this.date = date;
    }

    public AttendanceModel() {
    }

    public HashMap<String, StudentAttendanceModel> getAllAttendance() {
        return allAttendance;
    }

    public void setAllAttendance(HashMap<String, StudentAttendanceModel> allAttendance) {
        this.allAttendance = allAttendance;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // Needs allAttendance to be set first: after the no-argument constructor it is null, and
        // this line throws.
        return date + " \n" + allAttendance.toString();
    }
}
