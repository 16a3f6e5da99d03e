package com.telsalio.yoldas.entities.vehicle;

/**
 * A vehicle type such as car or motorcycle. The type text is the localized one.
 */
public class VehicleType {
    private int id;
    private String type;

    public VehicleType(){}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * ArrayAdapters show the type text.
     */
    @Override
    public String toString() {
        return type;
    }
}
