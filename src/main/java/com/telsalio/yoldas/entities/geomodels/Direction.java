/*
 * Holds one step of a route: where it starts and ends, how far and how long it takes, and its
 * instruction text. It is a plain mutable holder. It can be built whole by the full constructor,
 * or built empty and then filled through the setters.
 */
package com.telsalio.yoldas.entities.geomodels;

public class Direction {

    private Location _startLocation;
    private Location _endLocation;
    private Distance _distance;
    private Duration _duration;
    private String _instructions;

    public Direction(){}

    /**
     * The arguments are stored as given, with no null checks. The no-argument constructor leaves
     * every field null until the setters fill it in.
     */
    public Direction(Location startLocation, Location endLocation, Distance distance, Duration duration, String instructions) {
        this._startLocation = startLocation;
        this._endLocation = endLocation;
        this._distance = distance;
        this._duration = duration;
        this._instructions = instructions;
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

    public String get_instructions() {
        return _instructions;
    }

    public void set_instructions(String _instructions) {
        this._instructions = _instructions;
    }
}
