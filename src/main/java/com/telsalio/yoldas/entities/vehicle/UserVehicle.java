/*
 * Groups a vehicle's model, engine type and colour objects with its model year and seat count.
 * Every field starts at 0 or null, so a fresh instance is an unsaved vehicle with an unset year,
 * no seat count and null parts that callers must check.
 */
package com.telsalio.yoldas.entities.vehicle;

import com.telsalio.yoldas.entities.common.Color;

/**
 * The user's vehicle. Id 0 means a vehicle not saved yet; model year 0 means unset.
 */
public class UserVehicle {
    private int id;
    private int modelYear;
    private int seatCount;
    /**
     * The model carries the brand and the vehicle type, so those are reached through it rather
     * than held here.
     */
    private VehicleModel model;
    private EngineType engineType;
    private Color color;

    public UserVehicle(){}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getModelYear() {
        return modelYear;
    }

    public void setModelYear(int modelYear) {
        this.modelYear = modelYear;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    public VehicleModel getModel() {
        return model;
    }

    public void setModel(VehicleModel model) {
        this.model = model;
    }

    public EngineType getEngineType() {
        return engineType;
    }

    public void setEngineType(EngineType engineType) {
        this.engineType = engineType;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
