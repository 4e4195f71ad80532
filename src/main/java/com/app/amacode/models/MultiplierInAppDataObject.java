/*
 * Holds one in-app item in memory as plain Java fields, with no Parse mapping: an id, a title, a
 * text, two integers xNo and value, and two purchase flags.
 */
package com.app.amacode.models;

//This class holds the info of a multiplier InApp item
public class MultiplierInAppDataObject {

    private String inAppID;
    private String title;
    private String text;

    private int xNo;
    private int value;

    /**
     * Both flags start false and change only through their setters; the constructor does not take
     * them.
     */
    private boolean isPurchased = false;

    private boolean isNxtPurchased = false;

    /**
     * The argument order differs from the field order: the integers xNo and value come before
     * title and text.
     */
    public MultiplierInAppDataObject(String inAppID, int xNo, int value, String title, String text) {
        this.inAppID = inAppID;
        this.xNo = xNo;
        this.value = value;
        this.title = title;
        this.text = text;
    }

    public String getInAppID() {
        return inAppID;
    }

    public void setInAppID(String inAppID) {
        this.inAppID = inAppID;
    }

    public int getxNo() {
        return xNo;
    }

    public void setxNo(int xNo) {
        this.xNo = xNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }

    public boolean isNxtPurchased() {
        return isNxtPurchased;
    }

    public void setNxtPurchased(boolean nxtPurchased) {
        isNxtPurchased = nxtPurchased;
    }

    /**
     * Returned as given to the constructor or setValue; nothing here derives it.
     */
    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
