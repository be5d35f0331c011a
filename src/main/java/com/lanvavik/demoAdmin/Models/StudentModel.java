/*
 * The full record of one student: a number, code, the student's and father's names and phone
 * numbers, class name and code, an image path, a centre code and an int sms field. It is
 * Serializable, so a whole record can be put in an Intent extra, and each field is stored and
 * returned exactly as set.
 */
package com.lanvavik.demoAdmin.Models;

import java.io.Serializable;

public class StudentModel implements Serializable {

    int no;
    String studentCode;
    String studentName;
    String fatherName;
    String sPhoneNo;
    String fPhoneNo;
    /**
     * Both className and classCode are kept, and neither is looked up from the other, so a change
     * of class must update both.
     */
    String className;
    String classCode;
    String imagePath;
    String centerCode;
    /**
     * Stored as an int that defaults to 0; the class puts no bound on it.
     */
    int sms;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getStudentCode() {
        return studentCode;
    }

    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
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

    public String getsPhoneNo() {
        return sPhoneNo;
    }

    public void setsPhoneNo(String sPhoneNo) {
        this.sPhoneNo = sPhoneNo;
    }

    public String getfPhoneNo() {
        return fPhoneNo;
    }

    public void setfPhoneNo(String fPhoneNo) {
        this.fPhoneNo = fPhoneNo;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCenterCode() {
        return centerCode;
    }

    public void setCenterCode(String centerCode) {
        this.centerCode = centerCode;
    }

    public int getSms() {
        return sms;
    }

    public void setSms(int sms) {
        this.sms = sms;
    }
}
