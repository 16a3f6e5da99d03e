package com.telsalio.yoldas.entities.vehicle;

/**
 * An engine (fuel) type. The name is the localized one.
 */
public class EngineType {
    private int id;
    private String name;

    public EngineType(){}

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
