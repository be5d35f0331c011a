/*
 * Gathers the fee details for one batch: subject name, batch code and description, teacher code,
 * the discount reason, the paid-till value, and whole-number amounts and counts. It is
 * Serializable, so it can be carried in an Intent or a Bundle. Nothing here computes one value
 * from another: each getter returns only what its setter last stored.
 */
package com.lanvavik.demoAdmin.Models;

import java.io.Serializable;

public class FeePaymentBatchInformation implements Serializable {

    String subjectName;
    String batchCode;
    String batchDescription;
    String discountReason;
    String paidTill;
    String teacherCode;
    int days;
    /**
     * fee, batchFee, discount and balance are whole numbers with no link enforced between them, so
     * setting the discount leaves the balance unchanged, and fractional amounts cannot be held.
     */
    int fee;
    int batchFee;
    int discount;
    int balance;
    /**
     * feeType and month are stored as given, with no range check.
     */
    int feeType;
    int month;
    /**
     * Starts as the zero char until setAdvance is called, since a char field defaults to zero.
     */
    char advance;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getBatchDescription() {
        return batchDescription;
    }

    public void setBatchDescription(String batchDescription) {
        this.batchDescription = batchDescription;
    }

    public String getDiscountReason() {
        return discountReason;
    }

    public void setDiscountReason(String discountReason) {
        this.discountReason = discountReason;
    }

    public String getPaidTill() {
        return paidTill;
    }

    public void setPaidTill(String paidTill) {
        this.paidTill = paidTill;
    }

    public String getTeacherCode() {
        return teacherCode;
    }

    public void setTeacherCode(String teacherCode) {
        this.teacherCode = teacherCode;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getBatchFee() {
        return batchFee;
    }

    public void setBatchFee(int batchFee) {
        this.batchFee = batchFee;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public char getAdvance() {
        return advance;
    }

    public void setAdvance(char advance) {
        this.advance = advance;
    }
}
