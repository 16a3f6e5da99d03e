/*
 * Declares vehicle catalog lookups, with brands filtered by type id and models by type and brand
 * id, plus saving the user's vehicle and its image string, listing expenses within a date range,
 * saving and deleting them, and reading report data; each call returns an OperationResult.
 */
package com.telsalio.yoldas.services;

import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.vehicle.UserVehicle;
import com.telsalio.yoldas.entities.vehicle.VehicleExpense;

import java.util.Date;

public interface IVehicleServiceRepository {
    OperationResult GetVehicleTypes();
    OperationResult GetColors();
    OperationResult GetEngineTypes();
    OperationResult GetVehicleBrands(int vehicleTypeId);
    OperationResult GetVehicleModels(int vehicleTypeId, int vehicleBrandId);
    OperationResult GetUserVehicle();
    OperationResult SaveUserVehicle(UserVehicle userVehicle);
    OperationResult SaveUserVehicleImage(String image);
    OperationResult GetVehicleExpenseTypes();
    OperationResult GetVehicleExpenses(Date startDate, Date endDate);
    OperationResult SaveVehicleExpense(VehicleExpense vehicleExpense);
    OperationResult DeleteVehicleExpense(int vehicleExpenseId);
    OperationResult GetVehicleExpenseReportData();
}
