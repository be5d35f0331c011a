/*
 * Holds one registration: a number, the student's and father's names and phone numbers, a
 * location, and the registration date and time as separate strings. It is Serializable, so it can
 * be passed whole between screens in an Intent extra.
 */
package com.lanvavik.demoAdmin.Models;

import java.io.Serializable;

public class RegisterStudentModel implements Serializable {

    /**
     * Starts at 0 until setNo is called.
     */
    int no;
    String studentName;
    String fatherName;
    String studentPhone;
    String fatherPhone;
    String location;
    /**
     * Date and time are two independent strings, so nothing checks their format or joins them into
     * one moment.
     */
    String registerDate;
    String registerTime;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getStudentPhone() {
        return studentPhone;
    }

    public void setStudentPhone(String studentPhone) {
        this.studentPhone = studentPhone;
    }

    public String getFatherPhone() {
        return fatherPhone;
    }

    public void setFatherPhone(String fatherPhone) {
        this.fatherPhone = fatherPhone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }
}
