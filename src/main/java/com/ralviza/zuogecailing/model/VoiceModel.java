/*
 * A Serializable bean describing one voice option. It has a numeric VoiceID and string fields for
 * name, images, short form, tone, message, introduction text and URL, type, relevance and sort. It
 * has no logic beyond getters and setters, so every value stays exactly as set.
 */
package com.ralviza.zuogecailing.model;

import java.io.Serializable;

public class VoiceModel implements Serializable {
    private int VoiceID;
    private String VoiceName;
    private String VoiceImages;
    private String VoiceShort;
    private String Tone;
    private String Massage;
    private String introduce;
    private String Type;
    private String Relevant;
    private String introduce_URL;
    /**
     * Sort is a String, so ordering by it as text puts "10" before "9" unless it is parsed first.
     */
    private String Sort;

    /**
     * The lowercase parameter names differ from the capitalised fields, so most setters assign
     * without a this prefix.
     */
    public void setVoiceID(int voiceID) {
        VoiceID = voiceID;
    }

    public void setVoiceName(String voiceName) {
        VoiceName = voiceName;
    }

    public void setVoiceImages(String voiceImages) {
        VoiceImages = voiceImages;
    }

    public void setVoiceShort(String voiceShort) {
        VoiceShort = voiceShort;
    }

    public void setTone(String tone) {
        Tone = tone;
    }

    public void setMassage(String massage) {
        Massage = massage;
    }

    /**
     * Here the parameter has the same name as the field, so this is needed, as in
     * setIntroduce_URL. Without it the parameter would be assigned to itself.
     */
    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setRelevant(String relevant) {
        Relevant = relevant;
    }

    public void setIntroduce_URL(String introduce_URL) {
        this.introduce_URL = introduce_URL;
    }

    public void setSort(String sort) {
        Sort = sort;
    }

    public int getVoiceID() {
        return VoiceID;
    }

    public String getVoiceName() {
        return VoiceName;
    }

    public String getVoiceImages() {
        return VoiceImages;
    }

    public String getVoiceShort() {
        return VoiceShort;
    }

    public String getTone() {
        return Tone;
    }

    public String getMassage() {
        return Massage;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getType() {
        return Type;
    }

    public String getRelevant() {
        return Relevant;
    }

    public String getIntroduce_URL() {
        return introduce_URL;
    }

    public String getSort() {
        return Sort;
    }
}
