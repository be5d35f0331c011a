/*
 * Element type of TeacherInfo's display list, exposing only getName.
 */
package com.lanvavik.demoAdmin.Activity.Teacher;

public interface TeacherInfoParent {
    String getName();
}
