/*
 * Holds the ad switch status as an Integer, so it stays null when it is never set.
 */
package com.ralviza.zuogecailing.model;

/**
 * 广告开关
 */
public class SwitchBean {
    private Integer status;

    public Integer getStatus() {
        return status;
    }
}
