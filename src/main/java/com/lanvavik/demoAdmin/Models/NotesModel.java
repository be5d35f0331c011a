/*
 * Read-only holder for a note's date, time, title and message. It has no setters or constructor,
 * so the fields stay null unless code in the same package or reflection assigns them.
 */
package com.lanvavik.demoAdmin.Models;

public class NotesModel {

    String date;
    String time;
    String title;
    String msg;

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }
}
