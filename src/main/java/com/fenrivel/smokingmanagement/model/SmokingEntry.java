/*
 * Plain mutable holder for a label and a start and end time as nullable Long values; the private
 * fields change only through setters that store whatever they are given, null included.
 */
package com.fenrivel.smokingmanagement.model;

public class SmokingEntry {

    private Long startTime;
    private Long endTime;

    private String label;

    public String getLabel() {
        return label;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getEndTime() {
        return endTime;
    }
}
