/*
 * Carries one receipt's data in twenty-three String and int fields. These run from receiptNo and
 * student details through amounts, balance, dates and void details to a fromDate/toDate span with
 * numMonths. Only the implicit no-argument constructor exists, so objects start with strings null
 * and ints 0 and are filled in by setters that store values as given, with no checks. The class
 * implements Serializable, and every field is a String or an int, so Java serialization writes all
 * of them.
 */
package com.lanvavik.demoAdmin.Models;

import java.io.Serializable;

public class StudentFeeModel implements Serializable {

    String phoneNo;
    int receiptNo;
    String studentCode;
    String studentName;
    String batchCode;
    String teacher;
    String classCode;
    /**
     * Money fields here are int, so they hold only whole units. A fractional amount has to be
     * rounded by the caller before it is set.
     */
    int amount;
    String reason;
    /**
     * balanceChanged is a String, while balanceChangeAmount beside it is an int. Nothing in this
     * class ties the two together, so each must be set on its own.
     */
    String balanceChanged;
    int balanceChangeAmount;
    int payableAmount;
    /**
     * advance is a String rather than a number or a boolean, so whatever text the caller stores is
     * kept as is.
     */
    String advance;
    /**
     * All dates here are plain strings with no enforced format. Comparing or sorting them as text
     * gives date order only if every writer uses the same format.
     */
    String paidOn;
    String nextPaymentDate;
    int balance;
    String paidTo;
    String paidBy;
    /**
     * voidBill is an int flag, and voidReason holds its text. No setter checks that a reason
     * accompanies a nonzero value.
     */
    int voidBill;
    String voidReason;
    String fromDate;
    String toDate;
    /**
     * numMonths is stored independently of fromDate and toDate. No code here derives it from them
     * or checks that the three agree.
     */
    int numMonths;

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public int getVoidBill() {
        return voidBill;
    }

    public void setVoidBill(int voidBill) {
        this.voidBill = voidBill;
    }

    public String getVoidReason() {
        return voidReason;
    }

    public void setVoidReason(String voidReason) {
        this.voidReason = voidReason;
    }

    public int getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(int receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getStudentCode() {
        return studentCode;
    }

    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getPaidOn() {
        return paidOn;
    }

    public void setPaidOn(String paidOn) {
        this.paidOn = paidOn;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getPaidTo() {
        return paidTo;
    }

    public void setPaidTo(String paidTo) {
        this.paidTo = paidTo;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getBalanceChanged() {
        return balanceChanged;
    }

    public void setBalanceChanged(String balanceChanged) {
        this.balanceChanged = balanceChanged;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getNextPaymentDate() {
        return nextPaymentDate;
    }

    public void setNextPaymentDate(String nextPaymentDate) {
        this.nextPaymentDate = nextPaymentDate;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(int payableAmount) {
        this.payableAmount = payableAmount;
    }

    public int getBalanceChangeAmount() {
        return balanceChangeAmount;
    }

    public void setBalanceChangeAmount(int balanceChangeAmount) {
        this.balanceChangeAmount = balanceChangeAmount;
    }

    public String getAdvance() {
        return advance;
    }

    public void setAdvance(String advance) {
        this.advance = advance;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public int getNumMonths() {
        return numMonths;
    }

    public void setNumMonths(int numMonths) {
        this.numMonths = numMonths;
    }
}
