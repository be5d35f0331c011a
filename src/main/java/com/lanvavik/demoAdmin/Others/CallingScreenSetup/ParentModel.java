/*
 * Common type for calling-list items; getType() decides which row layout CallingAdapter uses.
 */
package com.lanvavik.demoAdmin.Others.CallingScreenSetup;

public interface ParentModel {
    public String getType();
}
