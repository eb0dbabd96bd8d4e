/*
 * Plain data holder for the remaining-uses query result: an app name plus counts of used and
 * not-yet-used uses, each filled and read through its getter and setter.
 */
package com.ralviza.zuogecailing.texttovoice;

public class ConsumeResponse {
    private String appname;
    /**
     * With Gson's default field naming this field binds to a JSON key spelled exactly
     * "UsedNumber", capital U included, unlike its two neighbours.
     */
    private int UsedNumber;
    private int notUsedNumber;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public int getUsedNumber() {
        return UsedNumber;
    }

    public void setUsedNumber(int usedNumber) {
        UsedNumber = usedNumber;
    }

    public int getNotUsedNumber() {
        return notUsedNumber;
    }

    public void setNotUsedNumber(int notUsedNumber) {
        this.notUsedNumber = notUsedNumber;
    }
}
