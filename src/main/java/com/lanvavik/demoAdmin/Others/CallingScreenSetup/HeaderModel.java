/*
 * List item that marks a date group; its type is "header", so CallingAdapter draws it with the
 * header layout.
 */
package com.lanvavik.demoAdmin.Others.CallingScreenSetup;

public class HeaderModel implements ParentModel {
    String date;
    @Override
    public String getType() {
        return "header";
    }
}
