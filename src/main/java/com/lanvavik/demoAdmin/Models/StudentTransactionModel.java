/*
 * Holds one transaction row of int amounts and String dates and names. It is built by the implicit
 * no-argument constructor and filled through unchecked setters. It mirrors a subset of
 * StudentFeeModel's fields but does not implement Serializable.
 */
package com.lanvavik.demoAdmin.Models;

public class StudentTransactionModel {
    int receiptNo;
    String paidOn;
    /**
     * The field is named amout, so its accessors are getAmout and setAmout. A name-based mapping
     * from StudentFeeModel's amount would not pair them, and the same holds for from and to
     * against fromDate and toDate.
     */
    int amout;
    int payableAmount;
    String paidTo;
    int balance;
    String paidBy;
    String nextPaymentDate;
    /**
     * from and to are plain strings with no format or ordering check.
     */
    String from;
    String to;
    String advance;

    public int getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(int payableAmount) {
        this.payableAmount = payableAmount;
    }

    public int getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(int receiptNo) {
        this.receiptNo = receiptNo;
    }

    public int getAmout() {
        return amout;
    }

    public void setAmout(int amout) {
        this.amout = amout;
    }

    public String getPaidOn() {
        return paidOn;
    }

    public void setPaidOn(String paidOn) {
        this.paidOn = paidOn;
    }

    public String getPaidTo() {
        return paidTo;
    }

    public void setPaidTo(String paidTo) {
        this.paidTo = paidTo;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public String getNextPaymentDate() {
        return nextPaymentDate;
    }

    public void setNextPaymentDate(String nextPaymentDate) {
        this.nextPaymentDate = nextPaymentDate;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getAdvance() {
        return advance;
    }

    public void setAdvance(String advance) {
        this.advance = advance;
    }
}
