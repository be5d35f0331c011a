/*
 * Links a student to one batch: a number, class and subject names, batch description and code, the
 * student code, and two fee values.
 */
package com.lanvavik.demoAdmin.Models;

public class StudentBatchModel {

    /**
     * Defaults to 0 until setNo is called.
     */
    int no;
    String className;
    String subjectName;
    String batchDescription;
    String batchCode;
    String studentCode;
    /**
     * fee and batchFee are strings here, while SubjectModel and FeePaymentBatchInformation hold
     * batchFee as an int. Turning these into numbers with Integer.parseInt throws
     * NumberFormatException for null, empty or non-numeric text.
     */
    String fee;
    String batchFee;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getBatchDescription() {
        return batchDescription;
    }

    public void setBatchDescription(String batchDescription) {
        this.batchDescription = batchDescription;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getStudentCode() {
        return studentCode;
    }

    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getBatchFee() {
        return batchFee;
    }

    public void setBatchFee(String batchFee) {
        this.batchFee = batchFee;
    }
}
