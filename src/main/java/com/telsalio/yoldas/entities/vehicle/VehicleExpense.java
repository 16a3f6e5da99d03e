/*
 * Holds one expense with its type, its vehicle, a BigDecimal amount, a description and its
 * creation time. The vehicle can be set but not read back here.
 */
package com.telsalio.yoldas.entities.vehicle;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One expense of the user's vehicle. Id 0 means a new expense. Sorts ascending by creation time.
 */
public class VehicleExpense implements Comparable<VehicleExpense> {
    private int id;
    private UserVehicle vehicle;
    private VehicleExpenseType expenseType;
    /**
     * BigDecimal keeps decimal amounts exact, so adding 10.10 and 0.20 gives 10.30 rather than a
     * binary fraction.
     */
    private BigDecimal amount;
    private String description;
    private Date createdOn;

    public VehicleExpense(){}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVehicle(UserVehicle vehicle) {
        this.vehicle = vehicle;
    }

    public VehicleExpenseType getExpenseType() {
        return expenseType;
    }

    public void setExpenseType(VehicleExpenseType expenseType) {
        this.expenseType = expenseType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * Ascending by creation time; both expenses need a creation time.
     */
    @Override
    public int compareTo(VehicleExpense another) {
        // An earlier expense gives a negative result, so sorting puts it first; equal times give
        // 0, and a null time on either side throws NullPointerException.
        return this.createdOn.compareTo(another.createdOn);
    }
}
