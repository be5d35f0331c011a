/*
 * One batch's line in a teacher's percentage pay: batch code and description, with an amount, a
 * count, a percentage and a share, all ints.
 */
package com.lanvavik.demoAdmin.Models;

public class TeacherPercentageFeeModel {

    String batchCode;
    String batchDescription;
    int amount;
    int count;
    int percentage;
    /**
     * Stored, not computed: setting amount or percentage leaves share unchanged, and an int cannot
     * hold fractions, so 12.5 percent cannot be represented.
     */
    int share;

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

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }
}
