/*
 * Holds one reception record in fifteen strings: userName, loginPassword, three further passwords,
 * recovery question and answer, center code, name, phone and image, add1 to add3, and dbName. The
 * full constructor is the only way to create one. After that, values are read or changed field by
 * field through getters and setters. toString renders only the center name and the add fields as a
 * block of lines.
 */
package com.lanvavik.demoAdmin.Models;

/**
 * With no no-argument constructor, every instance must be given all fifteen values up front,
 * though any of them may be null.
 */
public class ReceptionModel {
    String userName;
    String deletePassword;
    String deiscountPassword;
    String updatePassword;
    String centerCode;
    String image;
    String loginPassword;
    String recoveryQuestion;
    String recoveryAnswer;
    String phoneNo;
    String centerName;
    String add1;
    String add2;
    String add3;
    String dbName;

    /**
     * Parameter order differs from field order: phoneNo comes first, then userName through
     * recoveryAnswer, then centerName, add1, add2, add3 and dbName. All fifteen are String, so a
     * swapped argument still compiles and lands in the wrong field. Callers must keep exactly this
     * order.
     */
    public ReceptionModel(String phoneNo, String userName, String deletePassword, String deiscountPassword, String updatePassword, String centerCode, String image, String loginPassword, String recoveryQuestion, String recoveryAnswer, String centerName, String add1, String add2, String add3, String dbName) {
        this.phoneNo = phoneNo;
        this.userName = userName;
        this.deletePassword = deletePassword;
        this.deiscountPassword = deiscountPassword;
        this.updatePassword = updatePassword;
        this.centerCode = centerCode;
        this.image = image;
        this.loginPassword = loginPassword;
        this.recoveryQuestion = recoveryQuestion;
        this.recoveryAnswer = recoveryAnswer;
        this.centerName = centerName;
        this.add1 = add1;
        this.add2 = add2;
        this.add3 = add3;
        this.dbName = dbName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeletePassword() {
        return deletePassword;
    }

    public void setDeletePassword(String deletePassword) {
        this.deletePassword = deletePassword;
    }

    public String getDeiscountPassword() {
        return deiscountPassword;
    }

    public void setDeiscountPassword(String deiscountPassword) {
        this.deiscountPassword = deiscountPassword;
    }

    public String getUpdatePassword() {
        return updatePassword;
    }

    public void setUpdatePassword(String updatePassword) {
        this.updatePassword = updatePassword;
    }

    public String getCenterCode() {
        return centerCode;
    }

    public void setCenterCode(String centerCode) {
        this.centerCode = centerCode;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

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

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public String getAdd1() {
        return add1;
    }

    public void setAdd1(String add1) {
        this.add1 = add1;
    }

    public String getAdd2() {
        return add2;
    }

    public void setAdd2(String add2) {
        this.add2 = add2;
    }

    public String getAdd3() {
        return add3;
    }

    public void setAdd3(String add3) {
        this.add3 = add3;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    @Override
    public String toString() {
        // Joins centerName, add1, add2 and add3 with newlines and leaves out every password and
        // recovery field. For example, Main, Road, Town and a null add3 print as the four lines
        // Main, Road, Town and null.
        return  centerName +"\n"+add1+"\n"+add2+"\n"+add3;
    }
}
