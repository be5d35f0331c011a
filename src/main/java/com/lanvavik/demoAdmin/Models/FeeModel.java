/*
 * One student's fee status: name, code, the paid-till value as a string, and a paid flag.
 */
package com.lanvavik.demoAdmin.Models;

public class FeeModel {

    String studentName;
    String studentCode;
    String paidTill;
    /**
     * Defaults to false and is not derived from paidTill, so the two can disagree unless both are
     * set.
     */
    boolean paid;

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentCode() {
        return studentCode;
    }

    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
    }

    public String getPaidTill() {
        return paidTill;
    }

    public void setPaidTill(String paidTill) {
        this.paidTill = paidTill;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
