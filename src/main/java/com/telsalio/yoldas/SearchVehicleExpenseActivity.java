/*
 * Lets the user search vehicle expenses between two picked dates, see the matching expenses in a
 * list with their summed total, and edit or delete one through a long-press menu on the list. The
 * expense types are fetched once at start-up. Each search, save and delete goes through a small
 * AsyncTask that calls the shared vehicle service off the main thread and then updates the
 * activity's fields and views back on the main thread. The field _vehicleExpenses is the list that
 * every total, lookup and removal works on, and a search replaces it. _selectedVehicleExpense
 * carries the row being edited or deleted from the menu action through to the task's result.
 * _resultCode tells the caller on back press whether anything was changed.
 */
package com.telsalio.yoldas;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalio.yoldas.adapters.VehicleExpenseListAdapter;
import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.vehicle.VehicleExpense;
import com.telsalio.yoldas.entities.vehicle.VehicleExpenseType;
import com.telsalio.yoldas.helpers.AppConstants;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shared state lives in plain fields because the listeners and the inner tasks below read and
 * write them directly once the user acts.
 */
public class SearchVehicleExpenseActivity extends BaseActionBarActivity {

    ListView _lvVehicleExpenses = null;
    TextView _tvFromDateValue = null;
    TextView _tvToDateValue = null;
    Date _fromDate;
    Date _toDate;
    Button _btnSearchExpenses = null;
    TextView _tvTotalExpenseAmount = null;
    /**
     * Stays null until the first successful search; each later search replaces the whole list
     * rather than merging into it.
     */
    List<VehicleExpense> _vehicleExpenses = null;
    /**
     * Filled once by the start-up task and reused as the choices of the type field each time the
     * update dialog opens.
     */
    List<VehicleExpenseType> _vehicleExpenseTypes = null;
    DatePickerDialog _dpFromDate = null;
    DatePickerDialog _dpToDate = null;
    /**
     * Built lazily and only once, then reused for every edit, so its input fields are refilled
     * from the chosen expense each time it is shown.
     */
    Dialog _vehicleExpenseDialog = null;
    AutoCompleteTextView _actVehicleExpenseType = null;
    EditText _etExpenseAmount = null;
    EditText _etExpenseDescription = null;
    /**
     * Set from a long-press menu action by looking up the row's id, and cleared again after a save
     * or delete result, so the dialog and the tasks all act on this one object.
     */
    VehicleExpense _selectedVehicleExpense = null;
    /**
     * Starts as the edited expense's own type and only changes when an item is picked from the
     * dropdown, so typing text that is not then picked keeps the previous type.
     */
    VehicleExpenseType _selectedExpenseType = null;
    /**
     * Stays RESULT_CANCELED until a save or delete is started; onBackPressed hands it to the
     * calling activity.
     */
    int _resultCode = Activity.RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_vehicle_expense);

        // Views are looked up right after setContentView, because findViewById finds nothing
        // before the layout is set.
        getUIControls();

        getInitialData();
    }

    private void getUIControls() {
        _lvVehicleExpenses = (ListView) findViewById(R.id.lvVehicleExpenses);
        // Registering the list makes a long press on a row call onCreateContextMenu and
        // onContextItemSelected below.
        registerForContextMenu(_lvVehicleExpenses);

        // Both pickers open on today's date; no date is stored until the user confirms one, so a
        // search before picking is stopped by checkParameters.
        final Calendar calendar = Calendar.getInstance();
        _dpFromDate = new DatePickerDialog(this, fromDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        _dpToDate = new DatePickerDialog(this, toDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        _tvFromDateValue = (TextView) findViewById(R.id.tvFromDateValue);
        _tvFromDateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dpFromDate.show();
            }
        });

        _tvToDateValue = (TextView) findViewById(R.id.tvToDateValue);
        _tvToDateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dpToDate.show();
            }
        });

        _btnSearchExpenses = (Button) findViewById(R.id.btnSearchVehicleExpenses);
        _btnSearchExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVehicleExpenses();
            }
        });

        _tvTotalExpenseAmount = (TextView) findViewById(R.id.tvTotalExpenseAmount);
    }

    private void getInitialData() {
        // False means no wait panel, so loading the types at start-up does not cover the screen.
        GetVehicleExpenseTypesTask task = new GetVehicleExpenseTypesTask(this, false);
        task.execute();
    }

    private void initializeVehicleExpenseDialog() {
        // The dialog owns its own layout, so its controls are found through the dialog and not
        // through the activity.
        _vehicleExpenseDialog = new Dialog(this, R.style.MapRoutePlaceNamesDialogSlideAnim);
        _vehicleExpenseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.vehicle_expense_dialog_layout, null, false);
        // Outside touches do not cancel it, so the dialog only closes through a save result or the
        // back key.
        _vehicleExpenseDialog.setCanceledOnTouchOutside(false);
        _vehicleExpenseDialog.setContentView(view);
        _vehicleExpenseDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        _actVehicleExpenseType = (AutoCompleteTextView) _vehicleExpenseDialog.findViewById(R.id.actVehicleExpenseType);
        // Clicking the field opens the full list of types, so the user can pick without typing a
        // filter first.
        _actVehicleExpenseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!_actVehicleExpenseType.isPopupShowing())
                    _actVehicleExpenseType.showDropDown();
            }
        });
        _actVehicleExpenseType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a pick from the list sets the type; the object comes from the adapter, so
                // it is one of the loaded types.
                _selectedExpenseType = (VehicleExpenseType) parent.getAdapter().getItem(position);
            }
        });

        TextView tvVehicleExpenseType = (TextView) _vehicleExpenseDialog.findViewById(R.id.tvVehicleExpenseType);
        tvVehicleExpenseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!_actVehicleExpenseType.isPopupShowing())
                    _actVehicleExpenseType.showDropDown();
            }
        });

        _etExpenseAmount = (EditText) _vehicleExpenseDialog.findViewById(R.id.etExpenseAmount);
        _etExpenseDescription  = (EditText) _vehicleExpenseDialog.findViewById(R.id.etExpenseDescription);

        TextView tvVehicleExpenseDialogTitle = (TextView) _vehicleExpenseDialog.findViewById(R.id.tvVehicleExpenseDialogTitle);
        // Fixed title: this activity only uses the dialog for updating an existing expense.
        tvVehicleExpenseDialogTitle.setText("Araç Harcaması Güncelle");

        Button btnSaveVehicleExpense = (Button) _vehicleExpenseDialog.findViewById(R.id.btnSaveVehicleVehicleExpense);
        btnSaveVehicleExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateVehicleExpense();}
        });
    }

    private void updateVehicleExpense() {
        // Runs only with a row chosen from the menu and a valid type and amount; otherwise
        // checkVehicleExpenseFields has already warned the user and nothing changes.
        if (_selectedVehicleExpense != null && checkVehicleExpenseFields()) {
            // These setters change the object held in _vehicleExpenses itself, so the list and
            // total show the edited values after the save result without searching again.
            _selectedVehicleExpense.setExpenseType(_selectedExpenseType);
            // The amount text has already matched AppConstants.EXPENSE_AMOUNT_REGEX, and
            // BigDecimal keeps the decimals exactly, so an entry of 12.75 is stored as 12.75.
            _selectedVehicleExpense.setAmount(new BigDecimal(_etExpenseAmount.getText().toString().trim()));
            _selectedVehicleExpense.setDescription(_etExpenseDescription.getText().toString().trim());

            SaveVehicleExpenseTask task = new SaveVehicleExpenseTask(this, _selectedVehicleExpense);
            task.execute();
            // Set when the save is started and not after it finishes, so the caller is told of a
            // change even if the server then rejects it.
            _resultCode = Activity.RESULT_OK;
        }
    }

    private boolean checkVehicleExpenseFields() {
        boolean result = false;

        // The checks run in order and only the first failing one is reported, so a missing type
        // hides a bad amount until the type is chosen.
        if (_selectedExpenseType == null)
            _visualizerService.showUserNotification(this,
                    getString(R.string.dialog_message_expense_type_selection),
                    getString(R.string.dialog_message_select_expense_type));
        else if (!_etExpenseAmount.getText().toString().trim().matches(AppConstants.EXPENSE_AMOUNT_REGEX)) {
            _visualizerService.showUserNotification(this,
                    getString(R.string.warn_message_expense_amount),
                    getString(R.string.warn_message_expense_amount_desc));
        }
        else
            result = true;

        return result;
    }

    private void getVehicleExpenses() {
        // The dates are passed by value into the task, so picking a new date while a search is
        // running does not change that search.
        if (checkParameters()) {
            GetVehicleExpensesTask task = new GetVehicleExpensesTask(this, _fromDate, _toDate);
            task.execute();
        }
    }

    private boolean checkParameters() {
        boolean result = false;

        // Both dates hold the start of their day, so picking the same day twice compares equal and
        // passes, while a from-date one day after the to-date gives compareTo > 0 and the warning.
        if (_fromDate == null)
            _visualizerService.showUserNotification(this,
                    getString(R.string.warn_message_date_selection),
                    getString(R.string.warn_message_select_from_date));
        else if (_toDate == null)
            _visualizerService.showUserNotification(this,
                    getString(R.string.warn_message_date_selection),
                    getString(R.string.warn_message_select_to_date));
        else if (_fromDate.compareTo(_toDate) > 0)
            _visualizerService.showUserNotification(this,
                    getString(R.string.warn_message_date_selection),
                    getString(R.string.warn_message_to_date_should_be_greater_than_from_date));
        else
            result = true;

        return result;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, or the caller would not
        // receive it.
        setResult(_resultCode);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_vehicle_expense, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; every other item goes to the base class.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the from-date from the picker's values; the month comes zero-based, which matches
     * what Calendar.MONTH expects.
     */
    DatePickerDialog.OnDateSetListener fromDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picked day only, at its start: clear() drops the time of day the date was picked at.
            final Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            _fromDate = calendar.getTime();

            // Shown as two-digit day, two-digit month and four-digit year, separated by dots; only
            // the label uses this text, and the search uses the Date itself.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            _tvFromDateValue.setText(dateFormat.format(_fromDate));
        }
    };

    DatePickerDialog.OnDateSetListener toDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Same steps as the from-date listener: clearing first makes the to-date the start of
            // the picked day, so a search ending on that day compares against its midnight.
            final Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            _toDate = calendar.getTime();

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            _tvToDateValue.setText(dateFormat.format(_toDate));
        }
    };

    /** Context Menu Implementation **/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the expense list was registered, so only its rows get the update and delete menu.
        if (v.getId() == R.id.lvVehicleExpenses) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.vehicle_expense_list_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // For a list row the menu info is AdapterContextMenuInfo; its id is the adapter's item id
        // for the pressed row, and findVehicleExpenseById matches it against the expense ids.
        AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.miUpdateVehicleExpense:
                updateVehicleExpense(itemInfo.id);
                return true;
            case R.id.miDeleteVehicleExpense:
                // The row's view is passed along so that the delete task can later animate that
                // exact row away.
                deleteVehicleExpense(itemInfo.id, itemInfo.targetView);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void updateVehicleExpense(long expenseId) {
        // If no expense has this id, the field becomes null and the dialog step shows a warning
        // instead of opening.
        _selectedVehicleExpense = findVehicleExpenseById(expenseId);
        showVehicleExpenseUpdateDialog();
    }

    private void showVehicleExpenseUpdateDialog() {
        // The start-up task normally builds the dialog; building it here as well covers a long
        // press made before that task has finished.
        if (_vehicleExpenseDialog == null)
            initializeVehicleExpenseDialog();

        if (_selectedVehicleExpense == null)
            _visualizerService.showUserNotification(this,
                    getString(R.string.warn_message_expense_selection),
                    getString(R.string.warn_message_expense_selection_desc));
        else {
            // The dialog starts from the expense's current type, so saving without picking again
            // keeps that type.
            _selectedExpenseType = _selectedVehicleExpense.getExpenseType();
            _actVehicleExpenseType.setText(_selectedExpenseType.getName());
            // A fresh adapter each time fills the dropdown from the loaded types; ArrayAdapter
            // shows each item by its toString.
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, _vehicleExpenseTypes);
            _actVehicleExpenseType.setAdapter(adapter);

            // The whole amount is put in the field, so 12.75 shows as "12.75" and saving without
            // editing it keeps 12.75.
            _etExpenseAmount.setText(_selectedVehicleExpense.getAmount().toPlainString());

            _etExpenseDescription.setText(_selectedVehicleExpense.getDescription());

            _vehicleExpenseDialog.show();

            // Closes any dropdown that is still open after the fields were filled, so the dialog
            // opens with only its inputs showing.
            if (_actVehicleExpenseType.isPopupShowing())
                _actVehicleExpenseType.dismissDropDown();
        }
    }

    private void deleteVehicleExpense(long expenseId, final View rowView) {
        // Stored in the shared field so the confirm button's listener below can hand this same
        // object to the delete task.
        _selectedVehicleExpense = findVehicleExpenseById(expenseId);
        if (_selectedVehicleExpense == null)
            _visualizerService.showUserNotification(this,
                    getString(R.string.warn_message_expense_selection),
                    getString(R.string.warn_message_expense_selection_desc));
        else {
            final Dialog dialog = new Dialog(this, R.style.MapRoutePlaceNamesDialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_dialog, null, false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            final TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_dialog_title);
            txtTitle.setText(getString(R.string.dialog_message_delete_expense));
            final TextView txtMessage = (TextView) dialog.findViewById(R.id.txt_dialog_message);
            // The amount is formatted with at most two decimals and no trailing zeros, so 12.50
            // shows as 12.5 and 10.00 shows as 10; the type appears in its string form.
            txtMessage.setText(_selectedVehicleExpense.getExpenseType() + " : " + new DecimalFormat("#0.##").format(_selectedVehicleExpense.getAmount()) + " TL " + getString(R.string.dialog_message_delete_expense_query));

            // on confirmation, close the dialog and delete the expense
            Button btnOk = (Button) dialog.findViewById(R.id.btn_custom_dialog_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // The task animates the row out and drops it from the local list only once
                    // the server has deleted it, so a failed delete leaves the row in place.
                    DeleteVehicleExpenseTask task = new DeleteVehicleExpenseTask(SearchVehicleExpenseActivity.this, _selectedVehicleExpense, rowView);
                    task.execute();

                    // As with a save, the caller's result is set once the delete is started,
                    // whatever the server answers.
                    _resultCode = Activity.RESULT_OK;
                }
            });

            Button btnCancel = (Button) dialog.findViewById(R.id.btn_custom_dialog_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Removal from the data waits for the slide-out animation to finish; removing first would
     * redraw the list and the animation would then play on a view that now shows a different row.
     */
    private void removeVehicleExpenseWithAnimation(View view, final VehicleExpense vehicleExpense) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.list_item_remove_slide_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the exact object and then tells the adapter to redraw, and the total is
                // summed again over the shortened list.
                _vehicleExpenses.remove(vehicleExpense);
                ((BaseAdapter) _lvVehicleExpenses.getAdapter()).notifyDataSetChanged();
                updateTotalExpenseAmount();
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Linear search through the loaded list; returns null when no search has loaded it yet or when
     * no expense has that id.
     */
    private VehicleExpense findVehicleExpenseById(long expenseId) {
        if (_vehicleExpenses != null) {
            for (VehicleExpense vehicleExpense : _vehicleExpenses) {
                if (vehicleExpense.getId() == expenseId)
                    return vehicleExpense;
            }
        }
        return null;
    }

    private void processVehicleExpensesSearchResult(){
        // The total is computed before the new adapter is attached, and both use the list the
        // search just stored.
        updateTotalExpenseAmount();

        // A new adapter is attached on each search, which drops the rows of the previous result.
        final VehicleExpenseListAdapter vehicleExpenseAdapter = new VehicleExpenseListAdapter(this, _lvVehicleExpenses, _vehicleExpenses);
        _lvVehicleExpenses.setAdapter(vehicleExpenseAdapter);
    }

    private void updateTotalExpenseAmount() {
        // Sums with BigDecimal so that no decimal amounts drift; for 12.5 and 7.25 the sum is
        // 19.75, and an empty list gives 0.
        BigDecimal totalAmount = new BigDecimal(0);
        for (VehicleExpense vehicleExpense : _vehicleExpenses) {
            totalAmount = totalAmount.add(vehicleExpense.getAmount());
        }

        _tvTotalExpenseAmount.setVisibility(View.VISIBLE);
        // With at most two decimals shown, 19.75 prints as 19.75, 20.00 as 20 and 3.456 rounds to
        // 3.46, after the label text from R.string.lbl_total.
        _tvTotalExpenseAmount.setText(getString(R.string.lbl_total) + " " + new DecimalFormat("#0.##").format(totalAmount) + " TL");
    }

    private void processVehicleExpenseSaveResult() {
        // Closing the dialog and clearing both selections means the next menu action starts from a
        // new lookup and not from the last edited row.
        _vehicleExpenseDialog.dismiss();
        _selectedVehicleExpense = null;
        _selectedExpenseType = null;
        // refresh expense list view
        ((BaseAdapter) _lvVehicleExpenses.getAdapter()).notifyDataSetChanged();
        // The list shows the edited values because the saved object is the one inside
        // _vehicleExpenses; the total is summed again so that a changed amount is included.
        updateTotalExpenseAmount();
    }

    /** Async Background Tasks **/
    private class GetVehicleExpenseTypesTask extends AsyncTask<Void, Void, OperationResult> {

        /**
         * Loads the list of expense types; the caller chooses whether a wait panel covers the
         * screen while it runs.
         */
        Context _context = null;
        boolean _showWaitForm = true;

        public GetVehicleExpenseTypesTask(Context context, boolean showWaitForm){
            _context = context;
            _showWaitForm = showWaitForm;
        }

        @Override
        protected void onPreExecute() {
            // Showing and closing the panel are both gated by the same flag, so a panel is never
            // closed that this task did not open.
            if (_showWaitForm)
                _visualizerService.showWaitPanel(_context,
                        _context.getString(R.string.dialog_message_getting_expense_types),
                        _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected OperationResult doInBackground(Void... params)
        {
            OperationResult operationResult = null;
            try
            {
                // Any exception is only logged and leaves null, which onPostExecute reports with
                // the generic type-loading error.
                operationResult = _vehicleService.GetVehicleExpenseTypes();
            }
            catch (Exception e)
            {
                Log.e("yoldas", String.valueOf(e.getMessage()));
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult){
            super.onPostExecute(operationResult);
            try {
                if (_showWaitForm)
                    _visualizerService.closeWaitPanel();
                // There are three outcomes: null means the call threw, a false status shows the
                // server's own message, and a true status stores the types.
                if (operationResult != null ){
                    if (!operationResult.get_resultStatus()){
                        _visualizerService.showUserNotification(_context,
                                _context.getString(R.string.error_message_error),
                                operationResult.get_message());
                    }
                    else {
                        // The result value is an untyped object and is cast to a raw List, and the
                        // update dialog assumes its items are VehicleExpenseType.
                        _vehicleExpenseTypes = (List) operationResult.get_resultValue();

                        // The dialog is built only after the types exist; the dropdown adapter is
                        // still set each time the dialog is shown.
                        if (_vehicleExpenseDialog == null)
                            initializeVehicleExpenseDialog();
                    }
                }
                else{
                    _visualizerService.showUserNotification(_context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.error_message_getting_expense_types));
                }
            }
            catch (Exception e){
                // Exceptions from the UI updates are only logged, so a failure here leaves the
                // screen as it was.
                Log.d("yoldas", String.valueOf(e.getMessage()));
            }
        }
    }

    private class GetVehicleExpensesTask extends AsyncTask<Void, Void, OperationResult> {

        Context _context = null;
        /**
         * These fields hide the activity's date fields, so the task keeps the references it was
         * given; the date listeners assign new Date objects and do not change these.
         */
        Date _fromDate;
        Date _toDate;

        public GetVehicleExpensesTask(Context context, Date fromDate, Date toDate){
            _context = context;
            _fromDate = fromDate;
            _toDate = toDate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait panel always shows during a search and is closed first in onPostExecute,
            // before any other outcome is handled.
            _visualizerService.showWaitPanel(_context,
                    _context.getString(R.string.dialog_message_getting_user_expenses),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = null;
            try
            {
                operationResult = _vehicleService.GetVehicleExpenses(_fromDate, _toDate);
            }
            catch (Exception e)
            {
                Log.e("yoldas", String.valueOf(e.getMessage()));
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult)
        {
            super.onPostExecute(operationResult);
            try {
                _visualizerService.closeWaitPanel();
                if (operationResult != null ){
                    if (!operationResult.get_resultStatus()){
                        _visualizerService.showUserNotification(_context,
                                _context.getString(R.string.error_message_error),
                                operationResult.get_message());
                    }
                    else {
                        // Replaces the activity's list with the new results; any expense selected
                        // from the old list stays in _selectedVehicleExpense until a save or
                        // delete result clears it.
                        _vehicleExpenses = (List) operationResult.get_resultValue();
                        processVehicleExpensesSearchResult();
                    }
                }
                else
                {
                    _visualizerService.showUserNotification(_context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.error_message_getting_user_expenses));
                }
            }
            catch (Exception e){
                Log.d("yoldas", String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Sends one edited expense to the vehicle service while a wait panel is shown.
     */
    private class SaveVehicleExpenseTask extends AsyncTask<Void, Void, OperationResult> {

        private Context _context = null;
        VehicleExpense _vehicleExpense = null;

        public SaveVehicleExpenseTask(Context context, VehicleExpense vehicleExpense){
            _context = context;
            _vehicleExpense = vehicleExpense;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _visualizerService.showWaitPanel(
                    _context,
                    _context.getString(R.string.dialog_message_updating_expense),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected OperationResult doInBackground(Void... params)
        {
            OperationResult operationResult = null;
            try
            {
                // The object sent here is the same instance that updateVehicleExpense already
                // changed locally.
                operationResult = _vehicleService.SaveVehicleExpense(_vehicleExpense);
            }
            catch (Exception e)
            {
                Log.e("yoldas", String.valueOf(e.getMessage()));
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult)
        {
            super.onPostExecute(operationResult);
            try {
                _visualizerService.closeWaitPanel();
                if (operationResult != null ){
                    if (!operationResult.get_resultStatus()){
                        _visualizerService.showUserNotification(
                                _context, _context.getString(R.string.error_message_error), operationResult.get_message());
                    }
                    // Runs after any non-null result, even one with a false status, so the dialog
                    // closes and the selection clears in both cases; a null result only shows the
                    // update error and leaves the dialog open.
                    processVehicleExpenseSaveResult();
                }
                else
                {
                    _visualizerService.showUserNotification(_context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.error_message_updating_user_expense));
                }
            }
            catch (Exception e){
                Log.e("yoldas", e.getMessage(), e);
            }
        }
    }

    /**
     * Deletes one expense by id on the server and removes its row only after the server confirms
     * it.
     */
    private class DeleteVehicleExpenseTask extends AsyncTask<Void, Void, OperationResult> {
        Context _context = null;
        VehicleExpense _vehicleExpense = null;
        View _rowView = null;

        public DeleteVehicleExpenseTask(Context context, VehicleExpense vehicleExpense, View rowView){
            _context = context;
            _vehicleExpense = vehicleExpense;
            _rowView = rowView;
        }

        @Override
        protected OperationResult doInBackground(Void... params)
        {
            OperationResult operationResult = null;
            try
            {
                // Only the id is sent; the object and its row view are kept for the local removal
                // after success.
                operationResult = _vehicleService.DeleteVehicleExpense(_vehicleExpense.getId());
            }
            catch (Exception e)
            {
                Log.e("yoldas", e.getMessage(), e);
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult)
        {
            try {
                super.onPostExecute(operationResult);
                // This task shows no wait panel; on success the row is removed and the selection
                // is cleared, and on failure the row stays in the list.
                if (operationResult != null && operationResult.get_resultStatus()) {
                    // The row slides out first, and the object is removed from _vehicleExpenses
                    // when the animation ends; the selection fields are cleared at once.
                    removeVehicleExpenseWithAnimation(_rowView, _vehicleExpense);
                    _selectedVehicleExpense = null;
                    _selectedExpenseType = null;
                }
                else {
                    // Covers both a false status and a null result from an exception, and the
                    // server message is read only when a result exists.
                    _visualizerService.showUserNotification(
                            _context.getString(R.string.error_message_request_fail), operationResult == null ? null : operationResult.get_message());
                }
            }
            catch (Exception e){
                Log.e("yoldas", e.getMessage(), e);
            }
        }
    }
}
