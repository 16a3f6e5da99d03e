package com.telsalio.yoldas.entities.common;

/**
 * A vehicle colour. The name is the localized one.
 */
public class Color {
    private int id;
    private String name;

    public Color(){}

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
