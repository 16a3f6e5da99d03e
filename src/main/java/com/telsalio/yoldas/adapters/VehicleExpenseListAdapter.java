/*
 * Lists a vehicle's expenses, one row per VehicleExpense, reusing recycled rows. Each row shows
 * the expense type name, the amount, the creation date and the description, each after a localized
 * label. Amounts use the pattern "#0.##", so 7.0 shows as "7" and 12.5 as "12.5". Dates use one
 * dd.MM.yyyy HH:mm formatter created in the constructor and shared by every bind. getItemId
 * returns the expense's own id.
 */
package com.telsalio.yoldas.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalio.yoldas.R;
import com.telsalio.yoldas.entities.vehicle.VehicleExpense;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class VehicleExpenseListAdapter extends BaseAdapter {
    Activity _context = null;
    ListView _lvVehicleExpenses = null;
    List<VehicleExpense> _vehicleExpenseList = null;
    SimpleDateFormat _dateFormat = null;

    public VehicleExpenseListAdapter(Activity context, ListView lvVehicleExpenses, List<VehicleExpense> vehicleExpenses){
        _context = context;
        _lvVehicleExpenses = lvVehicleExpenses;
        _vehicleExpenseList = vehicleExpenses;

        // Created once here and reused in getView, since the pattern never changes between rows.
        _dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // Only a missing row is inflated; a recycled one is rebound with the current expense's
        // values.
        if (rowView == null) {
            LayoutInflater inflater = _context.getLayoutInflater();

            rowView = inflater.inflate(R.layout.vehicle_expense_list_row_layout, null);
        }

        VehicleExpense expense = getItem(position);

        // A null expense leaves a recycled row showing its previous values.
        if(expense != null){
            TextView tvExpenseType =  (TextView) rowView.findViewById(R.id.tvExpenseType);
            TextView tvExpenseAmount =  (TextView) rowView.findViewById(R.id.tvExpenseAmount);
            TextView tvExpenseDate = (TextView) rowView.findViewById(R.id.tvExpenseDate);
            TextView tvExpenseDescription = (TextView) rowView.findViewById(R.id.tvExpenseDescription);

            tvExpenseType.setText(expense.getExpenseType().getName());
            // A new DecimalFormat is built on each bind; "#0.##" keeps at least one integer digit
            // and at most two decimals, so 0.5 shows as "0.5".
            tvExpenseAmount.setText(_context.getString(R.string.lbl_amount) + " " + new DecimalFormat("#0.##").format(expense.getAmount()));
            tvExpenseDate.setText(_context.getString(R.string.lbl_date) + " " + _dateFormat.format(expense.getCreatedOn()));
            tvExpenseDescription.setText(_context.getString(R.string.lbl_description) + " " + expense.getDescription());
        }

        return rowView;
    }

    @Override
    public int getCount() {
        return _vehicleExpenseList.size();
    }

    @Override
    public VehicleExpense getItem(int position) {
        return _vehicleExpenseList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Unlike getView, this dereferences the item directly, so the list must hold no null
        // entries.
        return _vehicleExpenseList.get(position).getId();
    }
}
