/*
 * A class heading row for the teacher information list, holding the class name and a student
 * count; getName returns the constant "header" to mark it apart from "child" rows.
 */
package com.lanvavik.demoAdmin.Activity.Teacher;

public class TeacherInfoHeader implements TeacherInfoParent {

    String className;
    int studentCount;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    @Override
    public String getName() {
        return "header";
    }
}
