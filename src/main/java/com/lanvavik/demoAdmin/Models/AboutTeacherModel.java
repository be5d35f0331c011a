/*
 * Carries a teacher's profile as six strings, each read and written through a plain getter and
 * setter pair with no checks, defaults or derived values.
 */
package com.lanvavik.demoAdmin.Models;

/**
 * Only the implicit no-argument constructor exists, so an instance starts with every field null
 * and is filled in through the setters. The fields have package access, so code in this package
 * can also reach them directly.
 */
public class AboutTeacherModel {

    String teacherName;
    String teacherSpecilization;
    String teacherSubjects;
    String teacherQualification;
    String teacherExperiance;
    String imageUrl;

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTeacherSubjects() {
        return teacherSubjects;
    }

    public void setTeacherSubjects(String teacherSubjects) {
        this.teacherSubjects = teacherSubjects;
    }

    public String getTeacherQualification() {
        return teacherQualification;
    }

    public void setTeacherQualification(String teacherQualification) {
        this.teacherQualification = teacherQualification;
    }

    public String getTeacherExperiance() {
        return teacherExperiance;
    }

    public void setTeacherExperiance(String teacherExperiance) {
        this.teacherExperiance = teacherExperiance;
    }

    public String getTeacherSpecilization() {
        return teacherSpecilization;
    }

    public void setTeacherSpecilization(String teacherSpecilization) {
        this.teacherSpecilization = teacherSpecilization;
    }
}
