/*
 * Carries the same recording-setting field names as VideoModeSettingBean, but the fields are
 * private and there is only the default constructor, so an instance is filled entirely through
 * setters. The schedule is a nested StRecordSchedBean holding two lists of integer lists. The
 * reserved data is a String rather than a byte array. Both classes are Serializable, so a VmsInfo
 * serializes together with its schedule, provided the list implementations stored in it are
 * serializable too.
 */
package com.dalbetra.entity;

import java.io.Serializable;
import java.util.List;

public class VmsInfo implements Serializable{

    private int dwSize;
    private int dwChannel;
    private int dwRecord;
    /**
     * Stays null until setStRecordSched is called, so callers of getStRecordSched must handle
     * null.
     */
    private StRecordSchedBean stRecordSched;
    private int dwPreRecordTime;
    private int dwRecorderDuration;
    private int byRedundancyRec;
    private int byAudioRec;
    private int byRecordMode;
    private int byStreamType;
    /**
     * Defaults to null, as do all object fields here, until its setter is called.
     */
    private String byReserve;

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

    public StRecordSchedBean getStRecordSched() {
        return stRecordSched;
    }

    public void setStRecordSched(StRecordSchedBean stRecordSched) {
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

    public String getByReserve() {
        return byReserve;
    }

    public void setByReserve(String byReserve) {
        this.byReserve = byReserve;
    }

    /**
     * Being a static nested class, it can be created without an enclosing VmsInfo instance.
     */
    public static class StRecordSchedBean implements Serializable {
        /**
         * Nothing enforces the number of outer rows or the length of each inner list. Each list is
         * kept exactly as the caller supplies it.
         */
        private List<List<Integer>> byRecordType;
        private List<List<Integer>> byHour;

        /**
         * Returns the stored list itself, so edits to it change this bean.
         */
        public List<List<Integer>> getByRecordType() {
            return byRecordType;
        }

        public void setByRecordType(List<List<Integer>> byRecordType) {
            this.byRecordType = byRecordType;
        }

        public List<List<Integer>> getByHour() {
            return byHour;
        }

        public void setByHour(List<List<Integer>> byHour) {
            this.byHour = byHour;
        }
    }
}
