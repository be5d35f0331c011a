/*
 * One row of a pending-fee list: student code and name, an int balance, the paid-till value, a
 * month count and the last payment date, with both dates kept as strings.
 */
package com.lanvavik.demoAdmin.Models;

public class PendingFeeItemModel {

    String studentCode;
    String studentName;
    int balance;
    String paidTill;
    /**
     * A stored count that is not worked out from paidTill or lastPaymentDate here, so it matches
     * them only if it is set to.
     */
    int months;
    String lastPaymentDate;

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

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getPaidTill() {
        return paidTill;
    }

    public void setPaidTill(String paidTill) {
        this.paidTill = paidTill;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public String getLastPaymentDate() {
        return lastPaymentDate;
    }

    public void setLastPaymentDate(String lastPaymentDate) {
        this.lastPaymentDate = lastPaymentDate;
    }
}
