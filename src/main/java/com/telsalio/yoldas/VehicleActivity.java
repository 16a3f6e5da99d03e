/*
 * Shows a form where the user picks a vehicle and saves it, returning RESULT_OK to the caller on
 * success and RESULT_CANCELED on back. Type, brand and model form a cascade: choosing a type loads
 * its brands, choosing a brand loads that type-and-brand's models, and each choice clears the ones
 * below it. Engine type and color lists load on their own, and model year and seat count are typed
 * in. Lists come from AsyncTask subclasses that call the inherited _vehicleService off the main
 * thread and bind the result to a dropdown adapter on the main thread. The _selected* fields hold
 * the shared state that the click handlers, checkFields and the save read, and onCreate must bind
 * the views before anything writes to them.
 */
package com.telsalio.yoldas;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.common.Color;
import com.telsalio.yoldas.entities.vehicle.EngineType;
import com.telsalio.yoldas.entities.vehicle.UserVehicle;
import com.telsalio.yoldas.entities.vehicle.VehicleBrand;
import com.telsalio.yoldas.entities.vehicle.VehicleModel;
import com.telsalio.yoldas.entities.vehicle.VehicleType;
import com.telsalio.yoldas.helpers.AppConstants;
import com.telsalio.yoldas.helpers.VehicleHelper;

import java.util.Calendar;
import java.util.List;

/**
 * Relies on _visualizerService and _vehicleService inherited from BaseActionBarActivity; every
 * panel, notification and service call below goes through those two fields.
 */
public class VehicleActivity extends BaseActionBarActivity {
    ImageView _imgMyVehicle=null;

    /**
     * Dropdown fields bound in getUIControls; each task's onPostExecute replaces the adapter of
     * one of them.
     */
    AutoCompleteTextView _actVehicleType=null;
    AutoCompleteTextView _actVehicleBrands=null;
    AutoCompleteTextView _actVehicleModels=null;
    AutoCompleteTextView _actEngineType=null;
    AutoCompleteTextView _actVehicleColor=null;

    EditText _etVehicleModelYear=null;
    EditText _etVehicleSeatCount=null;

    /**
     * Objects picked from the dropdown adapters, or restored from the stored vehicle. Null means
     * nothing chosen, and checkFields tests exactly these nulls, so the cascade handlers must null
     * a selection whenever they clear its list.
     */
    VehicleType _selectedVehicleType=null;
    VehicleBrand _selectedVehicleBrand=null;
    VehicleModel _selectedVehicleModel=null;
    EngineType _selectedEngineType=null;
    Color _selectedColor=null;

    /**
     * Holds the same object as VehicleHelper.USER_VEHICLE when one is stored, so the setters in
     * onbtnSaveVehicleClicked change that shared object in place before the save request runs.
     */
    UserVehicle _userVehicle=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);

        // Must run first: initializeUserVehicleValues writes into these views, and a view still
        // null at that point would throw.
        getUIControls();
        initializeUserVehicleValues();
        // Starts the list requests last; they finish later, and the texts already restored stay in
        // the fields while the adapters fill in.
        getInitialDatas();
    }

    //set ui controls
    private void getUIControls(){
        // One try covers all bindings, so an exception part-way leaves the later view fields null
        // and is only logged.
        try{
            _imgMyVehicle=(ImageView)findViewById(R.id.imgMyVehicle);

            _actVehicleType=(AutoCompleteTextView)findViewById(R.id.actVehicleType);
            // Tapping the field opens its list; the isPopupShowing check keeps a second tap from
            // reopening a list that is already open.
            _actVehicleType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(_actVehicleType.isPopupShowing()==false)
                        _actVehicleType.showDropDown();
                }
            });
            // The label beside the field opens the same list, so either tap works.
            findViewById(R.id.tvVehicleType).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(_actVehicleType.isPopupShowing()==false)
                        _actVehicleType.showDropDown();
                }
            });
            _actVehicleType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The item comes from the adapter that GetVehicleTypesTask bound, so its
                    // runtime type is VehicleType.
                    _selectedVehicleType=(VehicleType)adapterView.getAdapter().getItem(position);

                    //reset brands and models
                    _actVehicleBrands.setAdapter(null);
                    // The hint string is written as the field's text, not as a hint, so the field
                    // shows it as if typed.
                    _actVehicleBrands.setText(getApplicationContext().getString(R.string.hint_select_vehicle_manufacturer));
                    _selectedVehicleBrand=null;
                    _actVehicleModels.setAdapter(null);
                    _actVehicleModels.setText(getApplicationContext().getString(R.string.hint_select_vehicle_model));
                    _selectedVehicleModel=null;

                    //get related brands
                    getVehicleBrands(_selectedVehicleType.getId(),true);
                }
            });

            _actVehicleBrands=(AutoCompleteTextView)findViewById(R.id.actVehicleBrand);
            _actVehicleBrands.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a type no brand list has been fetched, so the user gets a notice
                    // instead of an empty dropdown.
                    if(_selectedVehicleType==null){
                        _visualizerService.showUserNotification(VehicleActivity.this,
                                getApplicationContext().getString(R.string.lbl_vehicle_type),
                                getApplicationContext().getString(R.string.warn_message_select_vehicle_type));
                    }else if(_actVehicleBrands.isPopupShowing()==false)
                        _actVehicleBrands.showDropDown();
                }
            });
            // The label opens the brand list directly, with no type check.
            findViewById(R.id.tvVehicleBrand).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(_actVehicleBrands.isPopupShowing()==false)
                        _actVehicleBrands.showDropDown();
                }
            });
            _actVehicleBrands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Picking a brand makes the old model list stale, so the model list and
                    // selection are cleared just as a type change clears them.
                    _selectedVehicleBrand=(VehicleBrand)adapterView.getAdapter().getItem(position);

                    _actVehicleModels.setAdapter(null);
                    _actVehicleModels.setText(getApplicationContext().getString(R.string.hint_select_vehicle_model));
                    _selectedVehicleModel=null;

                    // _selectedVehicleType is never set back to null in this class, and brand
                    // lists are only fetched once a type is set, so it is non-null whenever a
                    // brand can be picked here.
                    getVehicleModels(_selectedVehicleType.getId(), _selectedVehicleBrand.getId(),true);
                }
            });

            _actVehicleModels=(AutoCompleteTextView)findViewById(R.id.actVehicleModel);
            _actVehicleModels.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Models need a brand id, so with no brand chosen the user gets a notice
                    // instead of the dropdown.
                    if(_selectedVehicleBrand==null){
                        _visualizerService.showUserNotification(VehicleActivity.this,
                                getApplicationContext().getString(R.string.lbl_vehicle_manufacturer),
                                getApplicationContext().getString(R.string.warn_message_select_vehicle_manufacturer));
                    }else if(_actVehicleModels.isPopupShowing()==false)
                        _actVehicleModels.showDropDown();
                }
            });
            findViewById(R.id.tvVehicleModel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(_actVehicleModels.isPopupShowing()==false)
                        _actVehicleModels.showDropDown();
                }
            });
            _actVehicleModels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Last step of the cascade: nothing is cleared or fetched after a model is
                    // picked.
                    _selectedVehicleModel=(VehicleModel)adapterView.getAdapter().getItem(position);
                }
            });

            _actEngineType=(AutoCompleteTextView)findViewById(R.id.actEngineType);
            _actEngineType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(_actEngineType.isPopupShowing()==false)
                        _actEngineType.showDropDown();
                }
            });
            findViewById(R.id.tvEngineType).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(_actEngineType.isPopupShowing()==false)
                        _actEngineType.showDropDown();
                }
            });
            _actEngineType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Engine type stands outside the cascade; its list is fetched once and never
                    // cleared.
                    _selectedEngineType=(EngineType)adapterView.getAdapter().getItem(position);
                }
            });

            _actVehicleColor=(AutoCompleteTextView)findViewById(R.id.actVehicleColor);
            _actVehicleColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(_actVehicleColor.isPopupShowing()==false)
                        _actVehicleColor.showDropDown();
                }
            });
            findViewById(R.id.tvVehicleColor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(_actVehicleColor.isPopupShowing()==false)
                        _actVehicleColor.showDropDown();
                }
            });
            _actVehicleColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Color is independent too; only the selection changes.
                    _selectedColor=(Color)adapterView.getAdapter().getItem(position);
                }
            });

            // Year and seat count are free text; checkFields checks and parses them.
            _etVehicleModelYear=(EditText)findViewById(R.id.etVehicleModelYear);
            _etVehicleSeatCount=(EditText)findViewById(R.id.etVehicleSeatCount);
        }catch (Exception ex){
            // String.valueOf turns a null exception message into the text "null" so Log.e always
            // gets a string.
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    //call services
    private void getInitialDatas(){
        // Only the type request shows a wait panel; engine types and colors load without one.
        getVehicleTypes(true);
        getEngineTypes();
        getColors();

        // The image is read from VehicleHelper on the main thread; no request is made for it.
        loadVehicleImage();
    }

    private void loadVehicleImage(){
        // With no stored image the ImageView keeps whatever the layout gives it.
        if(VehicleHelper.get_vehicleImage()!=null)
            _imgMyVehicle.setImageBitmap(VehicleHelper.get_vehicleImage());
    }
    /**
     * Copies a previously stored vehicle into the selection fields and text boxes so the form
     * opens pre-filled. The model carries its own type and brand, and those are restored first
     * because the brand and model list requests below use their ids; a list is requested only when
     * the ids it needs are there, and a missing type or brand is left for checkFields to ask for.
     * With no stored vehicle, every selection stays null and checkFields will ask for each one.
     */
    private void initializeUserVehicleValues(){
        // With no stored vehicle _userVehicle stays null, and onbtnSaveVehicleClicked creates a
        // new one on save.
        if(VehicleHelper.USER_VEHICLE!=null){
            _userVehicle=VehicleHelper.USER_VEHICLE;

            if(_userVehicle.getModel()!=null){
                if(_userVehicle.getModel().getType()!=null){
                    _selectedVehicleType=_userVehicle.getModel().getType();
                    _actVehicleType.setText(_selectedVehicleType.getType());
                }
                if(_userVehicle.getModel().getBrand()!=null) {
                    _selectedVehicleBrand = _userVehicle.getModel().getBrand();
                    _actVehicleBrands.setText(_selectedVehicleBrand.getName());
                    // Fetched without a wait panel, so the adapter fills in quietly while the
                    // stored brand name already shows.
                    if(_selectedVehicleType!=null)
                        getVehicleBrands(_selectedVehicleType.getId(), false);
                }

                _selectedVehicleModel=_userVehicle.getModel();
                // The model name is shown even when type or brand is missing; only the list
                // request further down depends on them.
                _actVehicleModels.setText(_selectedVehicleModel.getName());
                if(_selectedVehicleType!=null && _selectedVehicleBrand!=null)
                    getVehicleModels(_selectedVehicleType.getId(),_selectedVehicleBrand.getId(),false);
            }
            if(_userVehicle.getColor()!=null){
                _selectedColor=_userVehicle.getColor();
                _actVehicleColor.setText(_userVehicle.getColor().getName());
            }
            if(_userVehicle.getEngineType()!=null){
                _selectedEngineType=_userVehicle.getEngineType();
                _actEngineType.setText(_userVehicle.getEngineType().getName());
            }
            // Zero counts as unset, so a stored year or seat count of 0 leaves the box empty and
            // checkFields will ask for it.
            if(_userVehicle.getModelYear()!=0){
                _etVehicleModelYear.setText(String.valueOf(_userVehicle.getModelYear()));
            }
            if(_userVehicle.getSeatCount()!=0){
                _etVehicleSeatCount.setText(String.valueOf(_userVehicle.getSeatCount()));
            }
        }
    }

    /**
     * Each helper builds a new task, since an AsyncTask instance can be executed only once.
     */
    private void getVehicleTypes(boolean showWaitForm){
        GetVehicleTypesTask getVehicleTypesTask=new GetVehicleTypesTask(VehicleActivity.this,showWaitForm);
        getVehicleTypesTask.execute();
    }
    private void getVehicleBrands(int selectedVehicleTypeId,boolean showWaitForm){
        GetVehicleBrandsTask getVehicleBrandsTask=new GetVehicleBrandsTask(VehicleActivity.this,selectedVehicleTypeId,showWaitForm);
        getVehicleBrandsTask.execute();
    }
    /**
     * The model list is keyed by both ids; brand ids alone are not used for it.
     */
    private void getVehicleModels(int selectedVehicleTypeId,int selectedVehicleBrandId,boolean showWaitForm){
        GetVehicleModelsTask getVehicleModelsTask=new GetVehicleModelsTask(VehicleActivity.this,selectedVehicleTypeId,selectedVehicleBrandId,showWaitForm);
        getVehicleModelsTask.execute();
    }
    private void getEngineTypes(){
        GetEngineTypesTask getEngineTypesTask=new GetEngineTypesTask(VehicleActivity.this);
        getEngineTypesTask.execute();
    }
    private void getColors(){
        GetColorsTask getColorsTask=new GetColorsTask(VehicleActivity.this);
        getColorsTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_car, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed here; any other item goes to the base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_CANCELED.
        this.setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    public void onbtnSaveVehicleClicked(View view){
        // Nothing is written to the vehicle unless every field passes; checkFields has already
        // shown the reason when it returns false.
        if(checkFields()){
            // A vehicle loaded in initializeUserVehicleValues is updated in place; a new one is
            // made only when none was stored.
            if(_userVehicle==null)
                _userVehicle=new UserVehicle();

            // Type and brand get no setter call; initializeUserVehicleValues reads them back
            // through the model.
            _userVehicle.setModel(_selectedVehicleModel);
            _userVehicle.setEngineType(_selectedEngineType);
            _userVehicle.setColor(_selectedColor);
            // The text is non-empty and inside the checked range, because checkFields parsed it
            // the same way before returning true.
            _userVehicle.setModelYear(Integer.parseInt(_etVehicleModelYear.getText().toString().trim()));
            _userVehicle.setSeatCount(Integer.parseInt(_etVehicleSeatCount.getText().toString().trim()));

            // The activity stays open until the task finishes; it closes only on a successful
            // save.
            SaveUserVehicleTask saveUserVehicleTask=new SaveUserVehicleTask(VehicleActivity.this,_userVehicle);
            saveUserVehicleTask.execute();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one notice; true comes
     * back only when every check passes.
     */
    private boolean checkFields(){
        boolean result=false;

        if(_selectedVehicleType==null){
            _visualizerService.showUserNotification(this,getString(R.string.dialog_message_vehicle_type_selection),
                    getString(R.string.warn_message_vehicle_type_selection));
        }else if(_selectedVehicleBrand==null){
            _visualizerService.showUserNotification(this,getString(R.string.dialog_message_vehicle_manufacturer_selection),
                    getString(R.string.warn_message_vehicle_manufacturer_selection));
        }else if(_selectedVehicleModel==null){
            _visualizerService.showUserNotification(this,getString(R.string.dialog_message_vehicle_model_selection),
                    getString(R.string.warn_message_vehicle_model_selection));
        }else if(_selectedEngineType==null){
            _visualizerService.showUserNotification(this,getString(R.string.dialog_message_fuel_type_selection),
                    getString(R.string.warn_message_fuel_type_selection));
        }else if(_selectedColor==null){
            _visualizerService.showUserNotification(this,getString(R.string.dialog_message_vehicle_color_selection),
                    getString(R.string.warn_message_vehicle_color_selection));
        }else if(_etVehicleModelYear.getText().toString().trim().isEmpty()){
            _visualizerService.showUserNotification(this,getString(R.string.dialog_message_vehicle_model_year),
                    getString(R.string.warn_message_fill_vehicle_year));
        }else{
            // Reached only when the box is not empty after trimming.
            int vehicleModelYear=Integer.parseInt(_etVehicleModelYear.getText().toString().trim());

            // Valid years run from MIN_VEHICLE_MODEL_YEAR up to the current calendar year plus
            // one, both inclusive: if Calendar reports year Y, then Y+1 passes and Y+2 is
            // rejected.
            if(vehicleModelYear<AppConstants.MIN_VEHICLE_MODEL_YEAR || vehicleModelYear>Calendar.getInstance().get(Calendar.YEAR)+1){
                // The message names the allowed range, using the same upper bound the check used.
                _visualizerService.showUserNotification(this,getString(R.string.dialog_message_vehicle_model_year),
                        getString(R.string.dialog_message_vehicle_model_year) + " :"+ String.valueOf(AppConstants.MIN_VEHICLE_MODEL_YEAR) + " - " +
                                String.valueOf(Calendar.getInstance().get(Calendar.YEAR)+1) + getString(R.string.warn_message_should_be_in_range));
            }else{
                // The seat count is checked only after the year passes, so at most one number
                // error is shown at a time.
                if(_etVehicleSeatCount.getText().toString().trim().isEmpty()){
                    _visualizerService.showUserNotification(this,getString(R.string.dialog_message_vehicle_seat_count),
                            getString(R.string.warn_message_fill_vehicle_seat_count));
                }else{
                    int vehicleSeatCount=Integer.parseInt(_etVehicleSeatCount.getText().toString().trim());

                    // Seats must be from 1 to MAX_VEHICLE_SEAT_COUNT inclusive: 0 is rejected, 1
                    // passes.
                    if(vehicleSeatCount<1 || vehicleSeatCount>AppConstants.MAX_VEHICLE_SEAT_COUNT){
                        _visualizerService.showUserNotification(this,getString(R.string.dialog_message_vehicle_seat_count),
                                getString(R.string.dialog_message_vehicle_seat_count) + ": "+ String.valueOf(1) + " - " +
                                        String.valueOf(AppConstants.MAX_VEHICLE_SEAT_COUNT) + " " + getString(R.string.warn_message_should_be_in_range));
                    }else{
                        // The only place result becomes true, after all eight checks have passed.
                        result=true;
                    }
                }
            }
        }

        return  result;
    }

    //async calls to services
    //get vehicle types async
    private class GetVehicleTypesTask extends AsyncTask<Void,Void,OperationResult>{
        /**
         * False for silent loads; the same flag decides both opening and closing the panel, so
         * they stay paired.
         */
        boolean _showWaitForm=true;
        /**
         * The activity, used for strings, the panel and notifications.
         */
        Context _context;

        public GetVehicleTypesTask(Context context,boolean showWaitForm){
            _context=context;
            _showWaitForm=showWaitForm;
        }

        @Override
        protected void onPreExecute() {
            if(_showWaitForm){
                _visualizerService.showWaitPanel(_context,
                        _context.getString(R.string.dialog_message_getting_vehicle_types),
                        _context.getString(R.string.dialog_message_please_wait));
            }
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult result=null;
            try{
                // Any exception is logged and a null result is returned, which onPostExecute
                // reports as a failed fetch.
                result=_vehicleService.GetVehicleTypes();
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);

            try{
                if(_showWaitForm){
                    _visualizerService.closeWaitPanel();
                }

                // Three outcomes: null gives the fixed fetch-error text, a false status shows the
                // service's own message, and a true status binds the returned list.
                if(operationResult!=null){
                    if(operationResult.get_resultStatus()==false){
                        _visualizerService.showUserNotification(_context,
                                _context.getString(R.string.error_message_error),
                                operationResult.get_message());
                    }else{
                        // The cast is unchecked, so the result value must be a List of
                        // VehicleType; a wrong element type would surface only when an item is
                        // used.
                        List<VehicleType> vehicleTypeList=(List<VehicleType>)operationResult.get_resultValue();
                        // simple_list_item_1 shows each item through its toString(), which is also
                        // the text the dropdown puts in the field when one is picked.
                        ArrayAdapter<VehicleType> adapter=new ArrayAdapter<>(VehicleActivity.this,
                                android.R.layout.simple_list_item_1,vehicleTypeList);
                        // Replaces any adapter set earlier; the type list is not cleared anywhere
                        // else.
                        _actVehicleType.setAdapter(adapter);
                    }
                }else{
                    _visualizerService.showUserNotification(_context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.error_message_getting_vehicle_types));
                }
            }catch (Exception ex){
                // Exceptions here are logged at debug level, so a failed bind leaves the dropdown
                // with its previous adapter.
                Log.d("yoldas", String.valueOf(ex.getMessage()));
            }
        }
    }
    //get vehicle brands async
    private class GetVehicleBrandsTask extends AsyncTask<Void,Void,OperationResult>{
        boolean _showWaitForm=true;
        private Context _context=null;
        /**
         * Copied when the task is built, so a later type change does not alter a request already
         * started.
         */
        private int _vehicleTypeId=0;

        public GetVehicleBrandsTask(Context context,int vehicleTypeId,boolean showWaitForm){
            _context=context;
            _vehicleTypeId=vehicleTypeId;
            _showWaitForm=showWaitForm;
        }

        @Override
        protected void onPreExecute() {
            if(_showWaitForm){
                _visualizerService.showWaitPanel(_context,
                        _context.getString(R.string.dialog_message_getting_vehicle_manufacturers),
                        _context.getString(R.string.dialog_message_please_wait));
            }
        }

        @Override
        protected OperationResult doInBackground(Void... voids) {
            OperationResult result=null;
            try{
                // Brands are requested for the captured type id only.
                result=_vehicleService.GetVehicleBrands(_vehicleTypeId);
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);

            try{
                if(_showWaitForm){
                    _visualizerService.closeWaitPanel();
                }

                if(operationResult!=null){
                    // A false status shows the service's message and keeps the adapter that
                    // setOnItemClickListener left, which is null after a type change.
                    if(operationResult.get_resultStatus()==false){
                        _visualizerService.showUserNotification(_context,
                                _context.getString(R.string.error_message_error),
                                operationResult.get_message());
                    }else{
                        // Same unchecked cast rule: the value must be a List of VehicleBrand.
                        List<VehicleBrand> vehicleBrandList=(List<VehicleBrand>)operationResult.get_resultValue();

                        ArrayAdapter<VehicleBrand> adapter=new ArrayAdapter<>(VehicleActivity.this,
                                android.R.layout.simple_list_item_1,vehicleBrandList);
                        // Once bound, the brand dropdown can be opened and a brand picked, which
                        // then starts the model request.
                        _actVehicleBrands.setAdapter(adapter);
                    }
                }else{
                    _visualizerService.showUserNotification(_context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.error_message_getting_vehicle_manufacturers));
                }
            }catch (Exception ex){
                Log.d("yoldas", String.valueOf(ex.getMessage()));
            }
        }
    }
    //get vehicle models async
    private class GetVehicleModelsTask extends AsyncTask<Void,Void,OperationResult>{
        boolean _showWaitForm=true;
        private Context _context=null;
        private int _vehicleTypeId=0;
        /**
         * Both ids are captured at construction, as in GetVehicleBrandsTask.
         */
        private int _vehicleBrandId=0;

        public GetVehicleModelsTask(Context context,int vehicleTypeId,int vehicleBrandId,boolean showWaitForm){
            _context=context;
            _vehicleTypeId=vehicleTypeId;
            _vehicleBrandId=vehicleBrandId;
            _showWaitForm = showWaitForm;
        }

        @Override
        protected void onPreExecute() {
            if(_showWaitForm){
                _visualizerService.showWaitPanel(_context,
                        _context.getString(R.string.dialog_message_getting_vehicle_models),
                        _context.getString(R.string.dialog_message_please_wait));
            }
        }

        @Override
        protected OperationResult doInBackground(Void... voids) {
            OperationResult result=null;
            try{
                // Models are requested for the type and brand pair together.
                result=_vehicleService.GetVehicleModels(_vehicleTypeId,_vehicleBrandId);
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);

            try{
                if(_showWaitForm){
                    _visualizerService.closeWaitPanel();
                }

                if(operationResult!=null){
                    if(operationResult.get_resultStatus()==false){
                        _visualizerService.showUserNotification(_context,
                                _context.getString(R.string.error_message_error),
                                operationResult.get_message());
                    }else{
                        // The value must be a List of VehicleModel for this cast and the later
                        // selection cast in getUIControls to hold.
                        List<VehicleModel> vehicleModelList=(List<VehicleModel>)operationResult.get_resultValue();
                        ArrayAdapter<VehicleModel> adapter=new ArrayAdapter<>(VehicleActivity.this,
                                android.R.layout.simple_list_item_1,vehicleModelList);
                        _actVehicleModels.setAdapter(adapter);
                    }
                }else{
                    _visualizerService.showUserNotification(_context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.error_message_getting_vehicle_models));
                }
            }catch (Exception ex){
                Log.d("yoldas", String.valueOf(ex.getMessage()));
            }
        }
    }
    //get EngineTypes Async
    private class GetEngineTypesTask extends AsyncTask<Void,Void,OperationResult>{
        private Context _context=null;

        public GetEngineTypesTask(Context context){
            _context=context;
        }

        @Override
        protected OperationResult doInBackground(Void... voids) {
            OperationResult result=null;
            try{
                // Runs with no ids; the engine type list does not depend on any selection.
                result=_vehicleService.GetEngineTypes();
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);

            try{
                // This task shows no wait panel of its own, so it closes none: the vehicle types
                // panel opened alongside it is closed by its own task.

                if(operationResult!=null){
                    if(operationResult.get_resultStatus()==false){
                        _visualizerService.showUserNotification(_context,
                                _context.getString(R.string.error_message_error),
                                operationResult.get_message());
                    }else{
                        // The value must be a List of EngineType; picking from it sets
                        // _selectedEngineType.
                        List<EngineType> engineTypeList=(List<EngineType>)operationResult.get_resultValue();
                        ArrayAdapter<EngineType> adapter=new ArrayAdapter<>(VehicleActivity.this,
                                android.R.layout.simple_list_item_1,engineTypeList);
                        _actEngineType.setAdapter(adapter);
                    }
                }else{
                    _visualizerService.showUserNotification(_context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.error_message_getting_engine_types));
                }
            }catch (Exception ex){
                Log.d("yoldas", String.valueOf(ex.getMessage()));
            }
        }
    }
    //get Colors Async
    private class GetColorsTask extends AsyncTask<Void,Void,OperationResult>{
        private Context _context=null;

        public GetColorsTask(Context context){
            _context=context;
        }

        @Override
        protected OperationResult doInBackground(Void... voids) {
            OperationResult result=null;
            try{
                result=_vehicleService.GetColors();
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);

            try{
                // This task shows no wait panel of its own, so it closes none, just as
                // GetEngineTypesTask does.

                if(operationResult!=null){
                    if(operationResult.get_resultStatus()==false){
                        _visualizerService.showUserNotification(_context,
                                _context.getString(R.string.error_message_error),
                                operationResult.get_message());
                    }else{
                        // The value must be a List of Color; picking from it sets _selectedColor.
                        List<Color> colorList=(List<Color>)operationResult.get_resultValue();
                        ArrayAdapter<Color> adapter=new ArrayAdapter<>(VehicleActivity.this,
                                android.R.layout.simple_list_item_1,colorList);
                        _actVehicleColor.setAdapter(adapter);
                    }
                }else{
                    _visualizerService.showUserNotification(_context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.error_message_error));
                }
            }catch (Exception ex){
                Log.d("yoldas", String.valueOf(ex.getMessage()));
            }
        }
    }

    //SaveUserVehicle Async
    private class SaveUserVehicleTask extends AsyncTask<Void,Void,OperationResult>{
        private Context _context=null;
        /**
         * The task's own reference to the vehicle being saved; inside the task it hides the
         * activity field of the same name.
         */
        UserVehicle _userVehicle=null;

        public SaveUserVehicleTask(Context context,UserVehicle userVehicle){
            _context=context;
            _userVehicle=userVehicle;
        }

        @Override
        protected void onPreExecute() {
            // Always shown, since a save has no silent mode, and always closed first in
            // onPostExecute.
            _visualizerService.showWaitPanel(_context,
                    _context.getString(R.string.dialog_message_saving_vehicle_info),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected OperationResult doInBackground(Void... voids) {
            OperationResult result=null;
            try{
                // An exception is logged and leaves result null, reported below as a failed save.
                result=_vehicleService.SaveUserVehicle(_userVehicle);
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);

            try{
                _visualizerService.closeWaitPanel();

                if(operationResult!=null){
                    if(operationResult.get_resultStatus()==false){
                        _visualizerService.showUserNotification(_context,
                                _context.getString(R.string.error_message_error),
                                operationResult.get_message());
                    }else{
                        // Success needs both a true status and a non-null returned vehicle; the
                        // returned object is only checked, not stored here.
                        UserVehicle userVehicle=(UserVehicle)operationResult.get_resultValue();
                        if(userVehicle!=null){
                            // RESULT_OK set before finish tells the caller the save went through.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }else{
                            // A true status with no vehicle is treated as a failed save and the
                            // form stays open.
                            _visualizerService.showUserNotification(_context,
                                    _context.getString(R.string.error_message_error),
                                    _context.getString(R.string.error_message_saving_vehicle_info));
                        }
                    }
                }else{
                    // Reached when the background call threw or the service returned null.
                    _visualizerService.showUserNotification(_context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.error_message_saving_vehicle_info));
                }
            }catch (Exception ex){
                Log.d("yoldas", String.valueOf(ex.getMessage()));
            }
        }
    }
}
