/*
 * A voice artist category with an id and a name, plus a box flag that can be set on each item.
 */
package com.ralviza.zuogecailing.model;

/**
 * 配音师分类
 */
public class TtsTypeBean {
    private String id;
    private String name;
    private boolean box;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isBox() {
        return box;
    }

    public void setBox(boolean box) {
        this.box = box;
    }
}
