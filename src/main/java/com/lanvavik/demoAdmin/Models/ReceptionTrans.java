/*
 * Bundles one numbered record of paidAmount and balanceAmount for a phoneNo, with a paidOn string.
 * The only constructor sets all five together, and setters can change them afterwards.
 */
package com.lanvavik.demoAdmin.Models;

public class ReceptionTrans {

    int no;
    /**
     * The amounts are float, so decimal values such as 0.1 are held only approximately, and sums
     * of many amounts can drift by small fractions.
     */
    float paidAmount;
    float balanceAmount;
    String phoneNo;
    String paidOn;

    public ReceptionTrans(int no, float paidAmount, float balanceAmount, String phoneNo, String paidOn) {
        this.no = no;
        this.paidAmount = paidAmount;
        this.balanceAmount = balanceAmount;
        this.phoneNo = phoneNo;
        this.paidOn = paidOn;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public float getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(float paidAmount) {
        this.paidAmount = paidAmount;
    }

    public float getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(float balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPaidOn() {
        return paidOn;
    }

    public void setPaidOn(String paidOn) {
        this.paidOn = paidOn;
    }
}
