/*
 * Pairs an int value with the text shown for it, so a list can show options by description while
 * code reads back the value. The empty constructor leaves the description null, and toString then
 * returns null.
 */
package com.telsalio.yoldas.entities;

/**
 * A map visibility option; the values are the constants of enums.UserMapVisibilityType.
 */
public class UserMapVisibility {
    private int value;
    private String description;

    public UserMapVisibility(){}

    public UserMapVisibility(int value, String description){
        this.value = value;
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * ArrayAdapters show the description.
     */
    @Override
    public String toString() {
        return description;
    }
}
