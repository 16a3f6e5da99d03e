package com.telsalio.yoldas.entities.vehicle;

/**
 * A model of a brand for a vehicle type. Type and brand stay null when the service leaves them out.
 */
public class VehicleModel {
    private int id;
    private String name;
    private VehicleType type;
    private VehicleBrand brand;

    public VehicleModel(){}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VehicleType getType() {
        return type;
    }

    public void setType(VehicleType type) {
        this.type = type;
    }

    public VehicleBrand getBrand() {
        return brand;
    }

    public void setBrand(VehicleBrand brand) {
        this.brand = brand;
    }

    /**
     * ArrayAdapters show the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
