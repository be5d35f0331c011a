/*
 * Keeps the logged-in user's details in one static Session instance, alongside app-wide static
 * settings such as the database name, receipt header lines and center code. setSession fills that
 * shared instance after login, and other code reads it through getSession, as
 * LocalDatabaseConnection does for the phone number. Most getters read the shared instance rather
 * than this, so calling them on any Session object, including one built with the long constructor,
 * returns the shared values. The recovery question and answer accessors use the object's own
 * fields instead.
 */
package com.lanvavik.demoAdmin.Session;

import com.lanvavik.demoAdmin.Models.ReceptionModel;

import java.util.ArrayList;

public class Session {

    String phoneNo;
    String userName;
    String deletePassword, discountPassword, updatePassword;
    String centerCode;
    String loginPassword,imagePath;
    String recoveryQuestion;
    public static ArrayList<ReceptionModel> allCenter = new ArrayList<>();
    public static String DATABASE = "";
    public static int SENDCOUNT;
    public static int MAXCOUNT;
    String recoveryAnswer;
    String centerName,add1,add2,add3;
    public static String LOGINDATABASE = "";
    public static String IMAGEFOLDER = "";
    public static String CENTERNAME = "";
    public static String TILL = "";
    /**
     * HEADER1 to HEADER5 are the lines PrinterClass centers above each printout; HEADER1 is always
     * printed and the others only when non-empty.
     */
    public static String HEADER1 = "";
    public static String HEADER2 = "";
    public static String HEADER3 = "";
    public static String HEADER4 = "";
    public static String HEADER5 = "";
    public static String CENTERCODE = "";
    public static int VERSION = 1;

    /**
     * Created eagerly, so getSession never returns null even before setSession has run.
     */
    private static Session session = new Session();

    public Session(String pn, String un, String dP, String disc, String update, String cc, String lp,String image,
                   String recoveryQuestion,String recoveryAnswer,String centerName,String add1,String add2,String add3){
        this.phoneNo = pn;
        this.userName = un;
        this.deletePassword = dP;
        this.discountPassword = disc;
        this.updatePassword = update;
        this.centerCode = CENTERCODE;
        this.loginPassword = lp;
        this.imagePath = image;
        this.recoveryQuestion = recoveryQuestion;
        this.recoveryAnswer = recoveryAnswer;
        this.centerName = centerName;
        this.add1 = add1;
        this.add2 = add2;
        this.add3 = add3;
    }
    public Session(){

    }
    /**
     * Overwrites the fields of the shared instance in place, so references obtained earlier
     * through getSession see the new values.
     */
    public static void setSession(String pn, String un, String dP, String disc, String update, String cc, String lp,String image,
                                  String recoveryQuestion,String recoveryAnswer,String centerName,String add1,String add2,String add3){
        session.phoneNo = pn;
        session.userName = un;
        session.deletePassword = dP;
        session.discountPassword = disc;
        session.updatePassword = update;
        session.centerCode = CENTERCODE;
        session.loginPassword = lp;
        session.imagePath = image;
        session.recoveryQuestion = recoveryQuestion;
        session.recoveryAnswer = recoveryAnswer;
        session.centerName = centerName;
        session.add1 = add1;
        session.add2 = add2;
        session.add3 = add3;
    }

    public String getPhoneNo() {
        return session.phoneNo;
    }

    public String getUserName() {
        return session.userName;
    }

    public String getDeletePassword() {
        return session.deletePassword;
    }

    public String getDiscountPassword() {
        return session.discountPassword;
    }

    public String getUpdatePassword() {
        return session.updatePassword;
    }

    public static Session getSession() {
        return session;
    }

    /**
     * Returns the static CENTERCODE, which is the same for every Session object.
     */
    public String getCenterCode() {
        return CENTERCODE;
    }

    public void setCenterCode(String centerCode) {
        this.centerCode = CENTERCODE;
    }

    public String getImagePath(){
        return session.imagePath;
    }

    public String getLoginPassword(){
        return session.loginPassword;
    }

    /**
     * Writes to the shared instance regardless of which Session object it is called on.
     */
    public void setLoginPassword(String loginPassword) {
        session.loginPassword = loginPassword;
    }

    /**
     * Reads this object's own field, so the result depends on which Session object is used, unlike
     * the getters above.
     */
    public String getRecoveryQuestion() {
        return recoveryQuestion;
    }

    public void setRecoveryQuestion(String recoveryQuestion) {
        this.recoveryQuestion = recoveryQuestion;
    }

    public String getRecoveryAnswer() {
        return recoveryAnswer;
    }

    public void setRecoveryAnswer(String recoveryAnswer) {
        this.recoveryAnswer = recoveryAnswer;
    }

    public void setPhoneNo(String phoneNo) {
        session.phoneNo = phoneNo;
    }

    public static String getDATABASE() {
        return DATABASE;
    }

    public static void setDATABASE(String DATABASE) {
        Session.DATABASE = DATABASE;
    }
}
