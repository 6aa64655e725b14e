/*
 * Holds one set of recording-mode settings for a channel as ten ints plus a two-dimensional
 * reserved byte array. The constructor fills the ten ints, and getters and setters read or replace
 * them one field at a time. The constructor never sets byReserver, so it stays null until
 * setByReserver is called. Instances are Serializable, so they can be written with standard Java
 * serialization.
 */
package com.dalbetra.entity;

import java.io.Serializable;
import java.util.Arrays;

public class VideoModeSettingBean implements Serializable {

    /**
     * These fields have no access modifier, so any class in com.dalbetra.entity can read and write
     * them directly, bypassing the accessors below.
     */
    int dwSize;
    int dwChannel;
    int dwRecord;
    /**
     * The schedule is stored here as one int with no inner structure. VmsInfo uses the same name
     * for a StRecordSchedBean of nested integer lists, so the two classes cannot be copied into
     * each other field for field.
     */
    int stRecordSched;
    int dwPreRecordTime; // 预录
    int dwRecorderDuration; // 录的时长
    int byRedundancyRec;
    int byAudioRec; // 是否支持音频录像
    int byRecordMode;
    int byStreamType; // 录像时用的码流类型
    /**
     * No constructor parameter feeds this array, so every newly built bean has it as null.
     */
    byte[][] byReserver;

    public VideoModeSettingBean(int dwSize, int dwChannel, int dwRecord,
                                int stRecordSched, int dwPreRecordTime, int dwRecorderDuration,
                                int byRedundancyRec, int byAudioRec, int byRecordMode, int byStreamType) {
        super();
        this.dwSize = dwSize;
        this.dwChannel = dwChannel;
        this.dwRecord = dwRecord;
        this.stRecordSched = stRecordSched;
        this.dwPreRecordTime = dwPreRecordTime;
        this.dwRecorderDuration = dwRecorderDuration;
        this.byRedundancyRec = byRedundancyRec;
        this.byAudioRec = byAudioRec;
        this.byRecordMode = byRecordMode;
        this.byStreamType = byStreamType;
    }

    public int getDwSize() {
        return dwSize;
    }

    public void setDwSize(int dwSize) {
        this.dwSize = dwSize;
    }

    public int getDwChannel() {
        return dwChannel;
    }

    public void setDwChannel(int dwChannel) {
        this.dwChannel = dwChannel;
    }

    public int getDwRecord() {
        return dwRecord;
    }

    public void setDwRecord(int dwRecord) {
        this.dwRecord = dwRecord;
    }

    public int getStRecordSched() {
        return stRecordSched;
    }

    public void setStRecordSched(int stRecordSched) {
        this.stRecordSched = stRecordSched;
    }

    public int getDwPreRecordTime() {
        return dwPreRecordTime;
    }

    public void setDwPreRecordTime(int dwPreRecordTime) {
        this.dwPreRecordTime = dwPreRecordTime;
    }

    public int getDwRecorderDuration() {
        return dwRecorderDuration;
    }

    public void setDwRecorderDuration(int dwRecorderDuration) {
        this.dwRecorderDuration = dwRecorderDuration;
    }

    public int getByRedundancyRec() {
        return byRedundancyRec;
    }

    public void setByRedundancyRec(int byRedundancyRec) {
        this.byRedundancyRec = byRedundancyRec;
    }

    public int getByAudioRec() {
        return byAudioRec;
    }

    public void setByAudioRec(int byAudioRec) {
        this.byAudioRec = byAudioRec;
    }

    public int getByRecordMode() {
        return byRecordMode;
    }

    public void setByRecordMode(int byRecordMode) {
        this.byRecordMode = byRecordMode;
    }

    public int getByStreamType() {
        return byStreamType;
    }

    public void setByStreamType(int byStreamType) {
        this.byStreamType = byStreamType;
    }

    /**
     * Returns the array reference itself, so writing into the returned rows changes this bean's
     * contents.
     */
    public byte[][] getByReserver() {
        return byReserver;
    }

    /**
     * Stores the caller's array without copying, so later changes the caller makes to it show up
     * in this bean.
     */
    public void setByReserver(byte[][] byReserver) {
        this.byReserver = byReserver;
    }

    @Override
    public String toString() {
        // When byReserver is still null, Arrays.deepToString prints "null" rather than throwing.
        return "VideoModeSettingBean{" +
                "dwSize=" + dwSize +
                ", dwChannel=" + dwChannel +
                ", dwRecord=" + dwRecord +
                ", stRecordSched=" + stRecordSched +
                ", dwPreRecordTime=" + dwPreRecordTime +
                ", dwRecorderDuration=" + dwRecorderDuration +
                ", byRedundancyRec=" + byRedundancyRec +
                ", byAudioRec=" + byAudioRec +
                ", byRecordMode=" + byRecordMode +
                ", byStreamType=" + byStreamType +
                ", byReserver=" + Arrays.deepToString(byReserver) +
                '}';
    }
}
