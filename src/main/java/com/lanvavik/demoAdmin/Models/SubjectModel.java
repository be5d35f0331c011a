/*
 * One subject: its name and code, the class code it belongs to, an int batch fee and an int fee
 * type. It is Serializable so it can be passed between screens.
 */
package com.lanvavik.demoAdmin.Models;

import java.io.Serializable;

public class SubjectModel implements Serializable {

    String subjectName;
    String subjectCode;
    String classCode;
    int batchFee;
    int feeType;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public int getBatchFee() {
        return batchFee;
    }

    public void setBatchFee(int batchFee) {
        this.batchFee = batchFee;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    /**
     * Returns the subject name, so adapters that show items through toString list subjects by
     * name; the result is null if the name was never set.
     */
    @Override
    public String toString() {
        return subjectName;
    }
}
