package com.telsalio.yoldas.entities.common;

/**
 * A country of the service's list. The name is the localized one.
 */
public class Country {
    private int id;
    private String name;
    private String iso;
    private String iso3;
    private int numberCode;
    private int phoneCode;

    public Country(){}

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

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setIso3(String iso3) {
        this.iso3 = iso3;
    }

    public void setNumberCode(int numberCode) {
        this.numberCode = numberCode;
    }

    public void setPhoneCode(int phoneCode) {
        this.phoneCode = phoneCode;
    }

    /**
     * ArrayAdapters show and filter by the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
