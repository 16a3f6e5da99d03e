/*
 * Describes a whole route: its start and end locations, total distance and duration, and the
 * ordered list of Direction steps. It also carries a string of polyline points. The class is a
 * plain mutable holder with getters and setters.
 */
package com.telsalio.yoldas.entities.geomodels;

import java.util.List;

public class Route {

    private Location _startLocation;
    private Location _endLocation;
    private Distance _distance;
    private Duration _duration;
    private List<Direction> _steps;
    private String _polylinePoints;

    public Route(){

    }

    /**
     * The polyline points are not a constructor argument, so they stay null until
     * set_polylinePoints is called. The step list is kept by reference, so later changes to the
     * caller's list show through.
     */
    public Route(Location startLocation, Location endLocation, Distance distance, Duration duration, List<Direction> steps){
        this._startLocation = startLocation;
        this._endLocation = endLocation;
        this._distance = distance;
        this._duration = duration;
        this._steps = steps;
    }

    public Location get_startLocation() {
        return _startLocation;
    }

    public void set_startLocation(Location _startLocation) {
        this._startLocation = _startLocation;
    }

    public Location get_endLocation() {
        return _endLocation;
    }

    public void set_endLocation(Location _endLocation) {
        this._endLocation = _endLocation;
    }

    public Distance get_distance() {
        return _distance;
    }

    public void set_distance(Distance _distance) {
        this._distance = _distance;
    }

    public Duration get_duration() {
        return _duration;
    }

    public void set_duration(Duration _duration) {
        this._duration = _duration;
    }

    public List<Direction> get_steps() {
        return _steps;
    }

    public void set_steps(List<Direction> _steps) {
        this._steps = _steps;
    }

    public String get_polylinePoints() {
        return _polylinePoints;
    }

    public void set_polylinePoints(String _polylinePoints) {
        this._polylinePoints = _polylinePoints;
    }
}
