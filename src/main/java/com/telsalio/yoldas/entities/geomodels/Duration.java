/*
 * Pairs a duration's display text with an integer value. The two are stored side by side and never
 * checked against each other, so they can disagree.
 */
package com.telsalio.yoldas.entities.geomodels;

public class Duration {

    private String _durationText;
    private int _durationValue;

    public Duration(){}

    public Duration(String durationText, int durationValue){
        this._durationText = durationText;
        this._durationValue = durationValue;
    }

    public String get_durationText() {
        return _durationText;
    }

    public void set_durationText(String _durationText) {
        this._durationText = _durationText;
    }

    public int get_durationValue() {
        return _durationValue;
    }

    public void set_durationValue(int _durationValue) {
        this._durationValue = _durationValue;
    }
}
