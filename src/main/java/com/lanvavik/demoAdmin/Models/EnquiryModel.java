/*
 * Holds one enquiry: a number, the student's name, the enquiry text, a phone number, who created
 * it and its date as a string, plus an int delete field. Every field is set and read through plain
 * accessors with no checks.
 */
package com.lanvavik.demoAdmin.Models;

public class EnquiryModel {

    int no;
    String studentName;
    String enquiry;
    String phoneNo;
    String createdBy;
    String enquiryDate;
    /**
     * Kept as an int, not a boolean; the class accepts any value, and it starts at 0.
     */
    int delete;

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

    public String getEnquiry() {
        return enquiry;
    }

    public void setEnquiry(String enquiry) {
        this.enquiry = enquiry;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getEnquiryDate() {
        return enquiryDate;
    }

    public void setEnquiryDate(String enquiryDate) {
        this.enquiryDate = enquiryDate;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }
}
