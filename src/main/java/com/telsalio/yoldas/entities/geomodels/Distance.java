/*
 * Pairs a distance's display text with an integer value. The two are stored side by side and never
 * checked against each other, so they can disagree.
 */
package com.telsalio.yoldas.entities.geomodels;

public class Distance {

    private String _distanceText;
    private int _distanceValue;

    public Distance(){}

    public Distance(String distanceText, int distanceValue){
        this._distanceText = distanceText;
        this._distanceValue = distanceValue;
    }

    public String get_distanceText() {
        return _distanceText;
    }

    public void set_distanceText(String _distanceText) {
        this._distanceText = _distanceText;
    }

    public int get_distanceValue() {
        return _distanceValue;
    }

    public void set_distanceValue(int _distanceValue) {
        this._distanceValue = _distanceValue;
    }
}
