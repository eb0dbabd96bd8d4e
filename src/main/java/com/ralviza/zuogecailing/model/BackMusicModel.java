/*
 * Holds one background-music entry as a Serializable bean with plain getters and setters and no
 * logic of its own. Serializable lets it be put into a Bundle or Intent extra. There are two URL
 * fields, backmusicurl and newbackmusicurl, which the code keeps separate and never links.
 */
package com.ralviza.zuogecailing.model;

import java.io.Serializable;

public class BackMusicModel implements Serializable {
    private int backmusicid;
    private String backmusicurl;
    private String backmusicname;
    private String backmusicclass;
    /**
     * Unless setStatus is called, status stays 0, and that is also what a deserialized object
     * without this value would hold.
     */
    private int status=0;
private String newbackmusicurl;

    public String getNewbackmusicurl() {
        return newbackmusicurl;
    }

    public void setNewbackmusicurl(String newbackmusicurl) {
        this.newbackmusicurl = newbackmusicurl;
    }

    public void setBackmusicid(int backmusicid) {
        this.backmusicid = backmusicid;
    }

    public void setBackmusicurl(String backmusicurl) {
        this.backmusicurl = backmusicurl;
    }

    public void setBackmusicname(String backmusicname) {
        this.backmusicname = backmusicname;
    }

    public void setBackmusicclass(String backmusicclass) {
        this.backmusicclass = backmusicclass;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBackmusicid() {
        return backmusicid;
    }

    public String getBackmusicurl() {
        return backmusicurl;
    }

    public String getBackmusicname() {
        return backmusicname;
    }

    public String getBackmusicclass() {
        return backmusicclass;
    }

    public int getStatus() {
        return status;
    }
}
