/*
 * Holds string keys shared across the app, such as the SharedPreferences file name and the keys
 * other classes use to read and write values. PrinterClass, for example, opens the
 * SHARED_PREFERENCES file and reads IPADDRESS and AUTOCUT from it.
 */
package com.lanvavik.demoAdmin.Util;

public class Constants {
    /**
     * SHARED_PREFERENCES and STUDENT_SEARCH_RESULT are not final, so assigning them elsewhere
     * would change the key that every later reader uses.
     */
    public static String SHARED_PREFERENCES = "shared preference";
    public static final String AUTOLOGIN = "autologin";
    public static final String EXIT = "exit";
    public static final String PHONE = "phone";
    public static final String PASSWORD = "password";
    public static final String TEACHER = "teacher";
    public static final String CHILD = "child";
    public static final String STUDENT = "student";
    public static final String SUBJECT = "subject model";
    public static final String FEEINFO = "fee info";
    public static final String CLASS = "class model";
    public static final String BATCH = "batch";
    public static final String TEACHERBATCH = "teacher batch";
    public static final String BATCHCODE = "batch code";
    public static final String TEACHERCODE = "teacher code";
    public static final String INDEX = "index";
    public static final String COUNT = "count";
    public static final String RECEIPTNO = "receipt no";
    public static final String IPADDRESS = "ip address";
    public static final String HEADER = "header";
    public static final String AUTOCUT = "autoCut";
    public static String STUDENT_SEARCH_RESULT = "studentsearchresult";


}
