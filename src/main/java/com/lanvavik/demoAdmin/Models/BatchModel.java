/*
 * Describes one batch by its code and description, the subject and teacher codes it links to, and
 * start and end times as strings. Being Serializable lets a whole batch travel in an Intent extra
 * or a Bundle.
 */
package com.lanvavik.demoAdmin.Models;

import java.io.Serializable;

public class BatchModel implements Serializable {

    String batchCode;
    String batchDescription;
    String subjectCode;
    String teacherCode;
    String sTime;
    String eTime;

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

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getTeacherCode() {
        return teacherCode;
    }

    public void setTeacherCode(String teacherCode) {
        this.teacherCode = teacherCode;
    }

    public String getsTime() {
        return sTime;
    }

    public void setsTime(String sTime) {
        this.sTime = sTime;
    }

    public String geteTime() {
        return eTime;
    }

    public void seteTime(String eTime) {
        this.eTime = eTime;
    }

    /**
     * Returns the description, so list and spinner adapters that render items through toString
     * show it; this is null until setBatchDescription is called.
     */
    @Override
    public String toString() {
        return batchDescription;
    }
}
