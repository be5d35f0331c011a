/*
 * One student row of a calling screen list: student code and name, a date, the student's and
 * father's phone numbers, batch description and teacher name, all strings. getType returns the
 * constant "child" from the ParentModel interface, the same value for every instance, so holders
 * of ParentModel can tell these rows apart by that string.
 */
package com.lanvavik.demoAdmin.Others.CallingScreenSetup;

public class ChildModel implements ParentModel {

    String studentCode;
    String studentName;
    String date;
    /**
     * Two numbers are kept, one for the student and one for the father, and either may be null if
     * its setter was never called.
     */
    String studentPhoneNo;
    String fatherPhoneNo;
    String batchDescription;
    String teacherName;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStudentPhoneNo() {
        return studentPhoneNo;
    }

    public void setStudentPhoneNo(String studentPhoneNo) {
        this.studentPhoneNo = studentPhoneNo;
    }

    public String getFatherPhoneNo() {
        return fatherPhoneNo;
    }

    public void setFatherPhoneNo(String fatherPhoneNo) {
        this.fatherPhoneNo = fatherPhoneNo;
    }

    public String getBatchDescription() {
        return batchDescription;
    }

    public void setBatchDescription(String batchDescription) {
        this.batchDescription = batchDescription;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    @Override
    public String getType() {
        return "child";
    }
}
