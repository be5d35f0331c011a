/*
 * A search result entry for a teacher, holding only the code, name and phone number, each set and
 * read through plain accessors with no validation.
 */
package com.lanvavik.demoAdmin.Models;

public class TeacherSearchModel {

    String teacherCode;
    String name;
    String phoneNo;

    public String getTeacherCode() {
        return teacherCode;
    }

    public void setTeacherCode(String teacherCode) {
        this.teacherCode = teacherCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
