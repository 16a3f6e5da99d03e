/*
 * Holds a point's latitude, longitude, name and address; it has setters only, so nothing here
 * reads the values back once set.
 */
package com.telsalio.yoldas.entities.geomodels;

/**
 * A named point of a route or route step.
 */
public class Location {

    private double _latitude;
    private double _longitude;
    private String _name;
    private String _address;

    public Location(){}

    public void set_latitude(double _latitude) {
        this._latitude = _latitude;
    }

    public void set_longitude(double _longitude) {
        this._longitude = _longitude;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public void set_address(String _address) {
        this._address = _address;
    }
}
