package com.telsalio.yoldas.entities.vehicle;

/**
 * A kind of vehicle expense such as fuel or service. The name is the localized one.
 */
public class VehicleExpenseType {
    private int id;
    private String name;

    public VehicleExpenseType(){}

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
     * ArrayAdapters and the expense list show the name.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Equal by id, so expenses parsed into separate objects group under one type in a HashMap.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VehicleExpenseType)) {
            return false;
        }
        return this.id == ((VehicleExpenseType) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
