/*
 * Links a teacherCode to a batchCode with a number, an isDeleted flag, a percentage and a
 * joiningDate. It also holds className, subjectName and batchDescription, which only setters fill.
 * The class is Serializable, and every field is an int, a float or a String.
 */
package com.lanvavik.demoAdmin.Models;

import java.io.Serializable;

public class TeacherBatchModel implements Serializable {
 int no;
 String teacherCode;
 String batchCode;
 /**
  * isDeleted is an int rather than a boolean, so any integer is accepted, and callers decide what
  * each value means.
  */
 int isDeleted;
 float percentage;
 String joiningDate;
 String className;
 String subjectName;
 String batchDescription;

 /**
  * Sets six fields. className, subjectName and batchDescription stay null until their setters run,
  * so readers must allow for null there.
  */
 public TeacherBatchModel(int no, String teacherCode, String batchCode, int isDeleted, float percentage, String joiningDate) {
  this.no = no;
  this.teacherCode = teacherCode;
  this.batchCode = batchCode;
  this.isDeleted = isDeleted;
  this.percentage = percentage;
  this.joiningDate = joiningDate;
 }

 /**
  * Lets an instance be built empty and then filled by setters, with the ints and the float at 0
  * and the strings null.
  */
 public TeacherBatchModel() {
 }

 public int getNo() {
  return no;
 }

 public void setNo(int no) {
  this.no = no;
 }

 public String getTeacherCode() {
  return teacherCode;
 }

 public void setTeacherCode(String teacherCode) {
  this.teacherCode = teacherCode;
 }

 public String getBatchCode() {
  return batchCode;
 }

 public void setBatchCode(String batchCode) {
  this.batchCode = batchCode;
 }

 public int getIsDeleted() {
  return isDeleted;
 }

 public void setIsDeleted(int isDeleted) {
  this.isDeleted = isDeleted;
 }

 public float getPercentage() {
  return percentage;
 }

 public void setPercentage(float percentage) {
  this.percentage = percentage;
 }

 public String getJoiningDate() {
  return joiningDate;
 }

 public void setJoiningDate(String joiningDate) {
  this.joiningDate = joiningDate;
 }

 public String getClassName() {
  return className;
 }

 public void setClassName(String className) {
  this.className = className;
 }

 public String getSubjectName() {
  return subjectName;
 }

 public void setSubjectName(String subjectName) {
  this.subjectName = subjectName;
 }

 public String getBatchDescription() {
  return batchDescription;
 }

 public void setBatchDescription(String batchDescription) {
  this.batchDescription = batchDescription;
 }
}
