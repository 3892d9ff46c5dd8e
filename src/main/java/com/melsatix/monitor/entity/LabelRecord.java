/*
 * Plain bean for up to five ordered label strings, filled and read only through its getters and
 * setters. It has no validation or serialization of its own, and every label stays null until set.
 */
package com.melsatix.monitor.entity;

public class LabelRecord {
    /**
     * Each label slot is independent; setting a later one does not require the earlier ones to be
     * set.
     */
    private String firstLabel;
    private String secondLabel;
    private String thirdLabel;
    private String fourthLabel;
    private String fifthLabel;

    public String getFirstLabel() {
        return firstLabel;
    }

    public void setFirstLabel(String firstLabel) {
        this.firstLabel = firstLabel;
    }

    public String getSecondLabel() {
        return secondLabel;
    }

    public void setSecondLabel(String secondLabel) {
        this.secondLabel = secondLabel;
    }

    public String getThirdLabel() {
        return thirdLabel;
    }

    public void setThirdLabel(String thirdLabel) {
        this.thirdLabel = thirdLabel;
    }

    public String getFourthLabel() {
        return fourthLabel;
    }

    public void setFourthLabel(String fourthLabel) {
        this.fourthLabel = fourthLabel;
    }

    public String getFifthLabel() {
        return fifthLabel;
    }

    public void setFifthLabel(String fifthLabel) {
        this.fifthLabel = fifthLabel;
    }
}
