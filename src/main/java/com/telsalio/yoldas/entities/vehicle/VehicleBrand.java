/*
 * Holds a brand's id and name with no other logic; both stay 0 and null until their setters run.
 */
package com.telsalio.yoldas.entities.vehicle;

/**
 * A vehicle brand.
 */
public class VehicleBrand {
    private int id;
    private String name;

    public VehicleBrand(){}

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

    /**
     * ArrayAdapters show the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
