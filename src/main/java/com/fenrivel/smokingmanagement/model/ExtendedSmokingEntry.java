/*
 * Plain mutable holder for a label plus start, end and cycle times as nullable Long values. Each
 * field has a getter and setter that store and return it unchanged.
 */
package com.fenrivel.smokingmanagement.model;

public class ExtendedSmokingEntry {

    /**
     * These fields are package-private, so classes in the same package can read or write them
     * directly without going through the accessors.
     */
    String label;
    Long startTime;
    Long endTime;
    Long cycleTime;

    public String getLabel() {
        return label;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setCycleTime(Long cycleTime) {
        this.cycleTime = cycleTime;
    }

    public Long getCycleTime() {
        return cycleTime;
    }

}
