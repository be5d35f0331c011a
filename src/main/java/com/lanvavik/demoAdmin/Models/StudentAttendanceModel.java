/*
 * Holds one student's code, name and attedance count, plus two phone numbers marked transient. Its
 * toString is shaped for listing inside AttendanceModel's printed map.
 */
package com.lanvavik.demoAdmin.Models;

public class StudentAttendanceModel {
    String studentCode;
    String studentName;
    /**
     * Starts at 0 for each new object, because the constructor sets only the code and the name.
     */
    int attedance=0;
    /**
     * transient tells serializers that honour the modifier to leave both phone numbers out. They
     * are also left out of toString.
     */
    transient String studentPhoneNo;
    transient String fatherPhoneNo;

    public StudentAttendanceModel(String studentCode, String studentName) {
        this.studentCode = studentCode;
        this.studentName = studentName;

    }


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

    public int getAttedance() {
        return attedance;
    }

    public void setAttedance(int attedance) {
        this.attedance = attedance;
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

    @Override
    public String toString() {
        // Ends with a newline so that, inside a HashMap's toString, each entry closes its own
        // line. For example: {S1=StudentAttendanceModel{studentCode='S1', studentName='A',
        // attedance=1}\n, S2=...}.
        return "StudentAttendanceModel{" +
                "studentCode='" + studentCode + '\'' +
                ", studentName='" + studentName + '\'' +
                ", attedance=" + attedance +
                '}'+"\n";
    }
}
