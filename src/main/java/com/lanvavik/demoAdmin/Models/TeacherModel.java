/*
 * A teacher's record: code, name, phone, email, image path, a pay type, a monthly amount and a
 * percentage. It is Serializable so it can be passed whole between screens.
 */
package com.lanvavik.demoAdmin.Models;

import java.io.Serializable;

public class TeacherModel implements Serializable {

    String teacherCode;
    String teacherName;
    String phoneNo;
    String emailId;
    String imagePath;
    /**
     * payType is an int stored as given; this class does not tie it to monthly or percentage,
     * which are kept side by side.
     */
    int payType;
    int monthly;
    /**
     * A float, unlike the int percentage in TeacherPercentageFeeModel, so a fractional value such
     * as 12.5 is kept here.
     */
    float percentage;

    public String getTeacherCode() {
        return teacherCode;
    }

    public void setTeacherCode(String teacherCode) {
        this.teacherCode = teacherCode;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setMonthly(int monthly) {
        this.monthly = monthly;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }
}
