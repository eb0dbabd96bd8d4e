/*
 * One order as kept in the saved order list: phone numbers, a time string, the text, an audio url,
 * a whole-number amount and a play status that starts at 0.
 */
package com.ralviza.zuogecailing.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单：号码、时间、文本、音频地址、金额与播放状态。订单列表以序列化形式保存，故声明 serialVersionUID
 */
public class OrderModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list and has no setter, so callers add numbers through the returned list
     * itself.
     */
    private List<String> phone = new ArrayList<>();
    private String time;
    private String content;
    private String url;
    private int money;
    private int status = 0;

    public List<String> getPhone() {
        return phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
