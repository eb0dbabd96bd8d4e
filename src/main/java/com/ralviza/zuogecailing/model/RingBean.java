/*
 * A Parcelable bean for a ring entry that can be passed between Android components. Two
 * constructors fill disjoint sets of fields, pid and pname or wno, wurl and wname, and leave the
 * others null. A Parcel round trip through writeToParcel and CREATOR restores all five strings.
 */
package com.ralviza.zuogecailing.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RingBean implements Parcelable {

    private String wno;
    private String wurl;
    private String wname;
    private String pid;
    private String pname;

    public RingBean(String pid, String pname) {
        this.pid = pid;
        this.pname = pname;
    }

    public RingBean(String wno, String wurl, String wname) {
        this.wno = wno;
        this.wurl = wurl;
        this.wname = wname;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getWno() {
        return wno;
    }

    public void setWno(String wno) {
        this.wno = wno;
    }

    public String getWurl() {
        return wurl;
    }

    public void setWurl(String wurl) {
        this.wurl = wurl;
    }

    public String getWname() {
        return wname;
    }

    public void setWname(String wname) {
        this.wname = wname;
    }

    public RingBean() {
    }

    @Override
    public String toString() {
        return "RingBean{" +
                "wno='" + wno + '\'' +
                ", wurl='" + wurl + '\'' +
                ", wname='" + wname + '\'' +
                ", pid='" + pid + '\'' +
                ", pname='" + pname + '\'' +
                '}';
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them: wno, wurl, wname, pid,
     * pname. Changing one order without the other would shift values into the wrong fields. Null
     * strings survive the round trip as null.
     */
    protected RingBean(Parcel in) {
        wno = in.readString();
        wurl = in.readString();
        wname = in.readString();
        pid=in.readString();
        pname=in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances from a Parcel.
     * newArray gives typed arrays of the requested size.
     */
    public static final Creator<RingBean> CREATOR = new Creator<RingBean>() {
        @Override
        public RingBean createFromParcel(Parcel in) {
            return new RingBean(in);
        }

        @Override
        public RingBean[] newArray(int size) {
            return new RingBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wno);
        dest.writeString(wurl);
        dest.writeString(wname);
        dest.writeString(pid);
        dest.writeString(pname);
    }
}
