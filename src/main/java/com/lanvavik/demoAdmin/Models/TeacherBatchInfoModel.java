/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.lanvavik.demoAdmin.Models;

public class TeacherBatchInfoModel {
}
