/*
 * Holds one batch row of the teacher information list: description, class, subject, batch code,
 * student count and a number, each set and read through plain accessors. Its getName returns
 * "child" while TeacherInfoHeader returns "header", so code holding a TeacherInfoParent can tell
 * the two row kinds apart by that string.
 */
package com.lanvavik.demoAdmin.Activity.Teacher;

public class TeacherInfoChild implements TeacherInfoParent {

    String batchDescription;
    String cls;
    String subject;
    String batchCode;
    int studentCount;
    int no;

    public String getBatchDescription() {
        return batchDescription;
    }

    public void setBatchDescription(String batchDescription) {
        this.batchDescription = batchDescription;
    }

    public String getCls() {
        return cls;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    /**
     * The same constant for every instance, whatever the fields hold.
     */
    @Override
    public String getName() {
        return "child";
    }
}
