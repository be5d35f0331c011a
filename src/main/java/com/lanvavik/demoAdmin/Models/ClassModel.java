/*
 * Pairs a class code with its display name and is Serializable so it can be passed between
 * screens.
 */
package com.lanvavik.demoAdmin.Models;

import java.io.Serializable;

public class ClassModel implements Serializable {

    String classCode;
    String className;

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * The display text is the name alone, and is null if it was never set.
     */
    @Override
    public String toString() {
        return className;
    }
}
