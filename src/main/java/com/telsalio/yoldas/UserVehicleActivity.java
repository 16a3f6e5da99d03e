/*
 * Shows the user's vehicle, lets the user change its photo and record expenses, and charts the
 * stored expenses. onCreate binds the views, then starts background tasks that load the vehicle
 * and the expense list through _vehicleService; their onPostExecute callbacks fill the text views
 * and build a column chart of totals per expense type and a line chart of totals per day or month.
 * A photo change passes through three activity results in turn: the chooser, ImageResizeActivity,
 * then storing the image in VehicleHelper and uploading it. VehicleHelper's static state carries
 * the has-vehicle flag, USER_VEHICLE and the image path.
 */
package com.telsalio.yoldas;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.vehicle.UserVehicle;
import com.telsalio.yoldas.entities.vehicle.VehicleExpense;
import com.telsalio.yoldas.entities.vehicle.VehicleExpenseType;
import com.telsalio.yoldas.helpers.AppConstants;
import com.telsalio.yoldas.helpers.ImageHelper;
import com.telsalio.yoldas.helpers.VehicleHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * _visualizerService (wait panels and notifications) and _vehicleService (remote calls) are used
 * throughout but not declared in this class, so they come from the BaseActionBarActivity
 * superclass. Every UI change below happens on the main thread, either in click handlers or in a
 * task's onPreExecute and onPostExecute.
 */
public class UserVehicleActivity extends BaseActionBarActivity {

    ImageView _imgMyVehicle = null;
    Button _btnAddNewVehicle = null;
    Button _btnUpdateVehicle = null;
    TextView _tvCarModelSummary = null;
    TextView _tvCarColorYear = null;

    /**
     * Stays null until GetUserVehicleTask returns a vehicle. onbtnUpdateVehicleClicked hands
     * whatever is stored here to the editor, so it passes null if pressed before the load
     * finishes.
     */
    UserVehicle _userVehicle = null;
    /**
     * Built once, on the first expense button press, and reused afterwards. The three input fields
     * below are non-null only after initializeVehicleExpenseDialog has run.
     */
    Dialog _vehicleExpenseDialog = null;
    AutoCompleteTextView _actVehicleExpenseType = null;
    EditText _etExpenseAmount = null;
    EditText _etExpenseDescription = null;
    /**
     * Null means the types are not downloaded yet. A failed download leaves it null, so the next
     * press of the expense button tries again.
     */
    List<VehicleExpenseType> _vehicleExpenseTypes = null;
    /**
     * Set only when the user picks an item from the dropdown; typing text alone never sets it. It
     * is reset to null each time the dialog opens and after a successful save, so a type has to be
     * picked for every new expense.
     */
    VehicleExpenseType _selectedExpenseType = null;
    ColumnChartView _cvExpenseTypesReport = null;
    LineChartView _cvExpenseByDateReport = null;

    /**
     * The four codes tell apart the startActivityForResult flows in onActivityResult. They must
     * stay distinct, or one flow's result would run another flow's branch.
     */
    private static final int ADD_EDIT_VEHICLE_REQUEST_CODE = 1;
    private static final int SELECT_VEHICLE_PHOTO_REQUEST_CODE = 2;
    private static final int CROP_IMAGE_REQUEST_CODE = 3;
    private static final int SEARCH_VEHICLE_EXPENSES_REQUEST_CODE = 4;

    /**
     * Created in pickVehicleImage and read back in onActivityResult when the result came from a
     * camera, because the camera writes its photo to this URI rather than returning it in the
     * result Intent.
     */
    private Uri outputFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vehicle);

        // getUIControls must run first: loadVehicleImage and the task callbacks started by
        // getInitialValues write into the views it looks up, and would fail on null fields.
        getUIControls();
        getInitialValues();
    }

    /**
     * Both tasks are only started here and report back later through onPostExecute, so the cached
     * image from loadVehicleImage appears before the vehicle text and the charts.
     */
    private void getInitialValues() {
        //Kullanıcı araç bilgilerini  al
        getUserVehicle();
        //Grafik için tanımlanacak verileri al
        getVehicleExpensesReportData();
        //Araç görselini kullanıcıya göster
        loadVehicleImage();
    }

    /**
     * Shows only the bitmap VehicleHelper already holds. Nothing is fetched here, and when there
     * is no bitmap the layout's own image is left in place.
     */
    private void loadVehicleImage() {
        if (VehicleHelper.get_vehicleImage() != null) {
            _imgMyVehicle.setImageBitmap(VehicleHelper.get_vehicleImage());
        }
    }

    private void getUserVehicle() {
        // A new task object is built on each call because an AsyncTask instance can be executed
        // only once. onActivityResult calls this again to reload after the editor returns OK.
        GetUserVehicleTask getUserVehicleTask = new GetUserVehicleTask(this);
        getUserVehicleTask.execute();
    }

    private void getVehicleExpensesReportData() {
        // This load shows no wait panel, so the chart refresh after a save or a search happens
        // silently.
        GetVehicleExpensesReportDataTask getVehicleExpensesReportDataTask = new GetVehicleExpensesReportDataTask(this);
        getVehicleExpensesReportDataTask.execute();
    }

    private void getUIControls() {
        _cvExpenseTypesReport = (ColumnChartView) findViewById(R.id.cvExpenseTypesReport);
        // Both chart listeners only show the touched value in a Toast; they change no data.
        _cvExpenseTypesReport.setOnValueTouchListener(new ColumnChartValueTouchListener());

        _cvExpenseByDateReport = (LineChartView) findViewById(R.id.cvExpenseByDateReport);
        _cvExpenseByDateReport.setOnValueTouchListener(new LineChartValueTouchListener());

        _btnAddNewVehicle = (Button) findViewById(R.id.btnAddNewVehicle);
        _btnUpdateVehicle = (Button) findViewById(R.id.btnUpdateVehicle);
        _tvCarModelSummary = (TextView) findViewById(R.id.tvCarModelSummary);
        _tvCarColorYear = (TextView) findViewById(R.id.tvCarColorYear);

        _imgMyVehicle = (ImageView) findViewById(R.id.imgMyVehicle);
        // Dims the photo while it is pressed and clears the overlay on release or cancel.
        // Returning true for every event consumes ACTION_DOWN, which is what makes Android keep
        // delivering ACTION_UP and ACTION_CANCEL for the same gesture; without that the dark
        // overlay would never be cleared.
        _imgMyVehicle.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            //overlay is black with transparency of 0x77 (119)
                            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            // invalidate redraws the view with the overlay. The chooser is opened
                            // on press, not on release.
                            view.invalidate();

                            //Resim seçilir.
                            pickVehicleImage();

                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // Any exception here, for example when the view has no drawable, is logged and
                    // the event is still reported as consumed.
                    Log.e("yoldas", ex.getMessage(), ex);
                }
                return true;
            }
        });
    }

    /**
     * Needs a saved vehicle, which is judged by VehicleHelper's has-vehicle flag;
     * GetUserVehicleTask sets that flag once a vehicle is loaded. Without it the user gets a
     * notice instead of a chooser.
     */
    private void pickVehicleImage() {
        try {
            if (!VehicleHelper.UserHasVehicle()) {
                _visualizerService.showUserNotification(
                        UserVehicleActivity.this,
                        getString(R.string.dialog_message_no_vehicle),
                        getString(R.string.dialog_message_save_vehicle_first)
                );
            } else {
                //Öncelikle dosya dizini oluşturalım
                outputFileUri = ImageHelper.CreateTempImageUriPath();

                // Continues only when a temporary URI with a non-empty path was created, since the
                // camera intents need a place to write the photo.
                if (outputFileUri != null && !outputFileUri.getPath().isEmpty()) {
                    // Camera.
                    final List<Intent> cameraIntents = new ArrayList<>();
                    final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    final PackageManager packageManager = getPackageManager();
                    final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                    // Builds one explicit intent for each activity that handles
                    // ACTION_IMAGE_CAPTURE, pinned to that app by component and package and told
                    // to write to outputFileUri, so each camera app is listed on its own. When no
                    // camera app exists the list is empty and only the gallery option remains.
                    for (ResolveInfo res : listCam) {
                        final String packageName = res.activityInfo.packageName;
                        final Intent intent = new Intent(captureIntent);
                        intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                        intent.setPackage(packageName);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        cameraIntents.add(intent);
                    }

                    // Filesystem.
                    final Intent galleryIntent = new Intent();
                    galleryIntent.setType("image/*");
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

                    // Chooser of filesystem options.
                    final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.dialog_message_your_selection));

                    // Add the camera options.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

                    // The chooser's base choice is the gallery intent; the camera intents, added
                    // as EXTRA_INITIAL_INTENTS, appear as extra entries. Either way the result
                    // arrives with SELECT_VEHICLE_PHOTO_REQUEST_CODE.
                    startActivityForResult(chooserIntent, SELECT_VEHICLE_PHOTO_REQUEST_CODE);
                } else {
                    _visualizerService.showUserNotification(
                            UserVehicleActivity.this,
                            getString(R.string.error_message_error),
                            getString(R.string.error_message_directory_not_created_for_images)
                    );
                }
            }
        } catch (Exception e) {
            // Failures here are only logged, so the user sees no chooser and no message.
            Log.e("yoldas", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_vehicle, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onbtnAddNewVehicleClicked(View view) {
        //Eğer yeni araç tanımlanmak isteniyor
        //Kullanıcı daha önceden bir araç, tanımlamamışsa direkt yeni araç ekleme ekranına gider.
        //Tanımlamış ise onay alınır.
        //Bu, yanlışlıkla yeni araç eklenmesinin önüne geçmek içindir.
        if (VehicleHelper.UserHasVehicle()) {
            showAddVehicleConfirmationDialog();
        } else {
            addNewVehicle();
        }
    }

    private void showAddVehicleConfirmationDialog() {
        // No title, a transparent window background so the custom layout draws its own frame, and
        // no cancel on outside touch, so only the two buttons can close it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_dialog, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setText(getString(R.string.dialog_message_add_new_vehicle));
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txt_dialog_message);
        txtMessage.setText(getString(R.string.dialog_message_add_new_vehicle_question));

        Button btnOk = (Button) dialog.findViewById(R.id.btn_custom_dialog_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the editor starts, so it does not remain when the
                // user comes back.
                addNewVehicle();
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

    private void addNewVehicle() {
        // Clearing the shared USER_VEHICLE before launch makes the editor see null, whereas
        // onbtnUpdateVehicleClicked puts _userVehicle there; both flows share
        // ADD_EDIT_VEHICLE_REQUEST_CODE.
        VehicleHelper.USER_VEHICLE = null;
        Intent intent = new Intent(this, VehicleActivity.class);
        startActivityForResult(intent, ADD_EDIT_VEHICLE_REQUEST_CODE);
    }

    public void onbtnUpdateVehicleClicked(View view) {
        //Güncellemek isteyeceği aracı (USER_VEHICLE) statik olarak belirledik.
        //Bunu araç tanımla/güncelle sınıfı, kendi de okusun diye bu şekilde yaptık.
        VehicleHelper.USER_VEHICLE = _userVehicle;
        Intent intent = new Intent(this, VehicleActivity.class);
        startActivityForResult(intent, ADD_EDIT_VEHICLE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only RESULT_OK reloads the vehicle; a cancelled editor leaves the screen as it was.
            if (requestCode == ADD_EDIT_VEHICLE_REQUEST_CODE) {
                //Eğer VehicleActivity'den OK olarak dönülmüşse, Güncel araç bilgilerini al
                if (resultCode == RESULT_OK) {
                    getUserVehicle();
                }
            } else if (requestCode == SELECT_VEHICLE_PHOTO_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {

                    final boolean isCamera;
                    // A null Intent counts as a camera result, since the photo was written to
                    // outputFileUri. A non-null Intent counts as camera only when its action is
                    // ACTION_IMAGE_CAPTURE; one with no action is a gallery pick whose URI is in
                    // getData().
                    if (data == null) {
                        isCamera = true;
                    } else {
                        final String action = data.getAction();
                        if (action == null) {
                            isCamera = false;
                        } else {
                            isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                    }

                    Uri selectedImageUri;
                    if (isCamera) {
                        selectedImageUri = outputFileUri;
                    } else {
                        // A gallery result without data gives a null URI, which is still passed on
                        // to the resize screen.
                        selectedImageUri = data == null ? null : data.getData();
                    }

                    //Gelen resim işlenerek aracın resmi olarak tanımlanır.
                    Intent intent = new Intent(this, ImageResizeActivity.class);
                    // The URI travels as a Parcelable extra under this key, and the cropped result
                    // comes back with CROP_IMAGE_REQUEST_CODE.
                    intent.putExtra("SELECTED_IMAGE_PATH", selectedImageUri);
                    startActivityForResult(intent, CROP_IMAGE_REQUEST_CODE);
                }
            } else if (requestCode == CROP_IMAGE_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    Uri newImagePath = data.getData();
                    // Only a non-null URI with a non-empty path replaces the image; otherwise the
                    // stored image and path stay as they were and nothing is uploaded.
                    if (newImagePath != null && !newImagePath.getPath().isEmpty()) {
                        //Eğer daha önceden tanımlanmış ve farklı bir görsel varsa sil. Sadece son resim kalsın

                        //Eğer daha önce görsel tanımlanmış ise
                        if (VehicleHelper.get_vehicleImagePath() != null &&
                                VehicleHelper.get_vehicleImagePath().getPath() != null &&
                                !VehicleHelper.get_vehicleImagePath().getPath().isEmpty()) {
                            //Geçici yoldaki dosyayı referans al
                            File willBeDeleted = new File(VehicleHelper.get_vehicleImagePath().getPath());
                            //Eğer referans aldığın dosya halen diskte varsa, Tamamen uygulamadan sil.
                            if (willBeDeleted.exists()) {
                                // The old file is deleted before set_vehicleImagePath replaces the
                                // stored path, because after that the old location can no longer
                                // be read from VehicleHelper. The boolean result of delete is
                                // ignored.
                                willBeDeleted.delete();
                            }
                        }
                        //Yeni görseli tanımla
                        VehicleHelper.set_vehicleImagePath(newImagePath, true);
                        //Aracı görselini yeni seçilen görsel olarak göster
                        _imgMyVehicle.setImageBitmap(VehicleHelper.get_vehicleImage(true));
                        //Üzerinde yeni araç görseli gösterilen aracımızın resmini sunucuya gönder
                        sendCarImageToService();
                    }
                }
            } else if (requestCode == SEARCH_VEHICLE_EXPENSES_REQUEST_CODE) {
                //Eğer kullanıcı bir masraf ekle işlemi yaptıysa, Chart'ı Yenile.
                if (resultCode == RESULT_OK) {
                    // The search screen answers RESULT_OK only when expenses changed, so both
                    // charts are reloaded only then.
                    getVehicleExpensesReportData();
                }
            }

        } catch (Exception e) {
            // Any failure in these branches, such as a result Intent without data, is only logged.
            Log.e("yoldas", String.valueOf(e.getMessage()));
        }

    }

    /**
     * Encodes whatever bitmap VehicleHelper now holds as JPEG at quality 70 and then as Base64;
     * Base64.DEFAULT inserts line breaks into the text. No bitmap means no upload.
     */
    private void sendCarImageToService() {
        try {
            if (VehicleHelper.get_vehicleImage() != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                //Bitmap görseli Byte dizisine dönüştürüyoruz.
                VehicleHelper.get_vehicleImage().compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);

                //Byte dizisi ve transportable hale getiriyoruz. (Base64)
                String base64ImageData = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

                //Araç görseli servise gönderiliyor
                SendVehicleImageToServiceTask sendImageTask = new SendVehicleImageToServiceTask(this, base64ImageData);
                // The upload runs in the background without a wait panel; the user hears about it
                // only when it fails.
                sendImageTask.execute();
            }
            } catch(Exception e){
                Log.e("yoldas", String.valueOf(e.getMessage()));
            }
        }

    public void onbtnAddNewVehicleExpenseClicked(View view) {
        //Eğer ilk defa, dialogu açıyor isek, controlleri oluştur
        if (_vehicleExpenseDialog == null) {
            // The dialog and its views are built on the first press only and kept for later
            // presses.
            initializeVehicleExpenseDialog();
        }
        //Eğer araç expense tipleri daha önce indirilmemişse, Expens Tiplerini Servisden indir.
        if (_vehicleExpenseTypes == null) {
            // Passing true shows a wait panel during the download. On success the task stores the
            // types, attaches the adapter and calls showVehicleExpenseDialog itself, so the dialog
            // opens only once the types are there.
            GetVehicleExpenseTypesTask getVehicleExpenseTypesTask = new GetVehicleExpenseTypesTask(this, true);
            getVehicleExpenseTypesTask.execute();
        } else {
            //Eğer tipleri indirmişsek, Dialogu göster.
            showVehicleExpenseDialog();
        }
    }

    private void initializeVehicleExpenseDialog() {
        //Dialog yarat
        _vehicleExpenseDialog = new Dialog(this, R.style.MapRoutePlaceNamesDialogSlideAnim);
        _vehicleExpenseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.vehicle_expense_dialog_layout, null, false);
        _vehicleExpenseDialog.setCanceledOnTouchOutside(false);
        _vehicleExpenseDialog.setContentView(view);
        _vehicleExpenseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Araç expense tipi seçmek için OnClick eventi ata
        _actVehicleExpenseType = (AutoCompleteTextView) _vehicleExpenseDialog.findViewById(R.id.actVehicleExpenseType);
        // A click opens the full dropdown without the user typing anything; the isPopupShowing
        // check avoids showing it again while it is already open.
        _actVehicleExpenseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Eğer autocomplete drop göstermiyorsa, göstermesini sağlayalım
                if (!_actVehicleExpenseType.isPopupShowing()) {
                    _actVehicleExpenseType.showDropDown();
                }
            }
        });
        _actVehicleExpenseType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter, not from _vehicleExpenseTypes, so the
                // position is right even after typing has filtered the dropdown.
                _selectedExpenseType = (VehicleExpenseType) parent.getAdapter().getItem(position);
            }
        });
        TextView tvVehicleExpenseType = (TextView) _vehicleExpenseDialog.findViewById(R.id.tvVehicleExpenseType);
        // The label opens the same dropdown, so tapping the caption works like tapping the field.
        tvVehicleExpenseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Eğer autocomplete drop göstermiyorsa, göstermesini sağlayalım
                if (!_actVehicleExpenseType.isPopupShowing()) {
                    _actVehicleExpenseType.showDropDown();
                }
            }
        });

        //diğer inputlar
        _etExpenseAmount = (EditText) _vehicleExpenseDialog.findViewById(R.id.etExpenseAmount);
        _etExpenseDescription = (EditText) _vehicleExpenseDialog.findViewById(R.id.etExpenseDescription);

        //Butonu ayarla
        Button btnSaveVehicleExpense = (Button) _vehicleExpenseDialog.findViewById(R.id.btnSaveVehicleVehicleExpense);
        // The button only validates and starts the save; it never closes the dialog itself.
        btnSaveVehicleExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVehicleExpense();
            }
        });

    }

    private void showVehicleExpenseDialog() {
        //Dialog henüz oluşturulmamışsa oluştur
        if (_vehicleExpenseDialog == null) {
            initializeVehicleExpenseDialog();
        }

        //Eğer önceden seçili bir expense type varsa, resetle.
        if (_selectedExpenseType != null) {
            // Clearing the type together with the three fields ensures a reopened dialog shows
            // nothing left from the previous entry.
            _selectedExpenseType = null;
        }
        _actVehicleExpenseType.setText("");
        _etExpenseAmount.setText("");
        _etExpenseDescription.setText("");

        // The dialog is shown only after the fields are cleared, so old values never flash on
        // screen.
        _vehicleExpenseDialog.show();

    }

    /**
     * Saves the expense only after the field check passes. The network call runs in
     * SaveVehicleExpenseTask, and the dialog stays open until that task has saved the expense.
     */
    private void saveVehicleExpense() {
        //Alanların kontrolü sağlandı mı?
        if (checkVehicleExpenseFields()) {
            //Vehicle expense nesnesini doldur ve servisle kaydet.
            VehicleExpense vehicleExpense = new VehicleExpense();
            // Non-null here, because checkVehicleExpenseFields rejects a missing type.
            vehicleExpense.setExpenseType(_selectedExpenseType);
            // checkVehicleExpenseFields has let through only digits with at most one "." (such as
            // "125.50"), which the constructor accepts; a comma or other text is refused there.
            vehicleExpense.setAmount(new BigDecimal(_etExpenseAmount.getText().toString().trim()));
            // The description is trimmed and may be empty; no rule checks it.
            vehicleExpense.setDescription(_etExpenseDescription.getText().toString().trim());

            // The dialog stays open under the task's wait panel; processVehicleExpenseSaveResult
            // closes it only on success, so a failed save keeps the user's input for another try.
            SaveVehicleExpenseTask saveVehicleExpenseTask = new SaveVehicleExpenseTask(this, vehicleExpense);
            saveVehicleExpenseTask.execute();

        }
    }

    /**
     * Returns true only when a type is picked and the amount is a plain decimal number with "."
     * as its separator. It shows the first failing rule to the user.
     */
    private boolean checkVehicleExpenseFields() {
        // The type is checked before the amount, and only the first failing rule is reported.
        boolean result = false;
        if (_selectedExpenseType == null) {
            _visualizerService.showUserNotification(
                    this,
                    getString(R.string.dialog_message_expense_type_selection),
                    getString(R.string.dialog_message_select_expense_type)
            );
        } else if (!_etExpenseAmount.getText().toString().trim().matches(AppConstants.EXPENSE_AMOUNT_REGEX)) {
            // The amount is trimmed before the test, so " 125 " is checked as "125".
            // String.matches needs the whole text to match AppConstants.EXPENSE_AMOUNT_REGEX, not
            // just a part of it.
            _visualizerService.showUserNotification(
                    this,
                    getString(R.string.warn_message_expense_amount),
                    getString(R.string.warn_message_expense_amount_desc)
            );
        } else {
            result = true;
        }
        return result;
    }

    private void showUserVehicleValues() {
        //Öncelikle, model label'ını düzenle
        if (_userVehicle.getModel() != null) {
            // A missing model leaves the summary view's text unchanged. With brand "BrandA" and
            // model "ModelB" the text is "BrandA ModelB"; with no brand it is " ModelB" with a
            // leading space.
            String modelSummary = "";
            if (_userVehicle.getModel().getBrand() != null) {
                modelSummary += _userVehicle.getModel().getBrand().getName();
            }
            modelSummary += " " + _userVehicle.getModel().getName();

            _tvCarModelSummary.setText(modelSummary);
        }

        //aracın rengi ve modeli
        String modelYearColor = "";
        // A model year of 0 counts as not set. Year 2015 with colour "Red" gives "2015 - Red"; no
        // year gives " - Red"; neither gives an empty text.
        if (_userVehicle.getModelYear() != 0) {
            modelYearColor += String.valueOf(_userVehicle.getModelYear());
        }
        if (_userVehicle.getColor() != null) {
            modelYearColor += " - " + _userVehicle.getColor().getName();
        }

        _tvCarColorYear.setText(modelYearColor);
    }

    public void onbtnSearchVehicleExpensesClicked(View view) {
        // The result code lets onActivityResult refresh the charts when this screen returns.
        Intent intent = new Intent(this, SearchVehicleExpenseActivity.class);
        startActivityForResult(intent, SEARCH_VEHICLE_EXPENSES_REQUEST_CODE);
    }

    /**
     * Runs after the save task returns a successful result. It clears the chosen type, closes the
     * dialog and reloads both charts so the new expense shows.
     */
    private void processVehicleExpenseSaveResult() {
        //Selected Expense Type'ı resetle
        _selectedExpenseType = null;
        //Dialogu kapat
        _vehicleExpenseDialog.dismiss();
        //Eklenen masrafla birlikte, grafikleri tekrar yenile
        getVehicleExpensesReportData();
    }

    private void showVehicleExpenseReport(List<VehicleExpense> vehicleExpenseList) {
        // Both charts are built from the same list; any exception while building them is caught
        // and logged by the calling task.
        showColumnExpenseReport(vehicleExpenseList);
        showLineExpenseReport(vehicleExpenseList);
    }

    private void showColumnExpenseReport(List<VehicleExpense> chartData) {
        //Öncelikle grupla. Her masraf tipi için grupla
        HashMap<VehicleExpenseType, BigDecimal> groupedExpenses = new HashMap<>();
        for (VehicleExpense currentExpense : chartData) {
            if (!groupedExpenses.containsKey(currentExpense.getExpenseType())) {
                BigDecimal expenseAmount = currentExpense.getAmount();
                groupedExpenses.put(currentExpense.getExpenseType(), expenseAmount);
            } else {
                BigDecimal expenseTypeAmount = groupedExpenses.get(currentExpense.getExpenseType());
                groupedExpenses.put(currentExpense.getExpenseType(), expenseTypeAmount.add(currentExpense.getAmount()));
            }
        }
        //Chart oluşturma

        //Öncelikle column'ları ve X ekseni axis'de tanımla
        List<Column> columns = new ArrayList<>();
        List<AxisValue> axisValuesForX = new ArrayList<>();

        //Grupla, tip olsun, toplam tutar olsun, bunu column tipi olarak ekle

        for (Map.Entry<VehicleExpenseType, BigDecimal> expenseType : groupedExpenses.entrySet()) {
            List<SubcolumnValue> subcolumns = new ArrayList<>();
            // The BigDecimal total becomes a float for drawing; each column gets one subcolumn
            // whose label is the type name and a colour from ChartUtils.pickColor.
            SubcolumnValue subcolumnValue = new SubcolumnValue(expenseType.getValue().floatValue(), ChartUtils.pickColor());
            subcolumnValue.setLabel(expenseType.getKey().getName());
            subcolumns.add(subcolumnValue);

            Column column = new Column(subcolumns);
            column.setHasLabels(true);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);

            // columns.size() - 1 is the index of the column just added, so the i-th axis label
            // sits under the i-th column.
            AxisValue axisValue = new AxisValue(columns.size() - 1);
            // The axis label shows the total with at most two decimals: 150.25 stays "150.25", 30
            // becomes "30", 12.3456 becomes "12.35".
            axisValue.setLabel(new DecimalFormat("#0.##").format(expenseType.getValue()));
            axisValuesForX.add(axisValue);
        }

        //Sonra chart dataya column'ları ekle
        ColumnChartData cData = new ColumnChartData(columns);
        //Bottom axisi yarat
        Axis xAxis = new Axis();
        //X ekseninin ismini belirle
        xAxis.setName(getString(R.string.lbl_expense_types));
        //X ekseni için belirlenen değerleri belirle
        xAxis.setValues(axisValuesForX);
        //X eksenini alta yerleştir
        cData.setAxisXBottom(xAxis);

        //Y eksenini oluştur
        Axis yAxis = new Axis();
        //Y ekseninde izgara çıksın
        yAxis.setHasLines(true);
        //Y ekseninin ismini belirle
        yAxis.setName(getString(R.string.amount));
        //Y eksenini sola yerleştir
        cData.setAxisYLeft(yAxis);

        //Chart Datayı, chart view'dede belirle
        _cvExpenseTypesReport.setColumnChartData(cData);

        //Animasyon başlat
        _cvExpenseTypesReport.animate();
    }

    /**
     * Chosen from the number of expenses; it decides which calendar fields make two expenses share
     * a group and how the axis label is formatted.
     */
    private enum LineChartGroupMode {
        DAY_AND_MONTH,
        MONTH_AND_YEAR
    }

    private void showLineExpenseReport(List<VehicleExpense> vehicleExpenses) {
        // Each key stands for one day or one month; the value is the sum of the amounts in that
        // period.
        HashMap<LineChartGroupDataKey, BigDecimal> groupedExpenses = new HashMap<>();

        SimpleDateFormat groupTagProducer = null;
        LineChartGroupMode groupMode = null;

        //Eğer listede 20'den az eleman varsa gün/ay bazlı grupla. Değilse Yıl/ay bazlı grupla
        if (vehicleExpenses.size() < 20) {
            // The count is of expenses, not of groups: 19 expenses are grouped per day with labels
            // such as "05.Mar", while 20 or more are grouped per month. SimpleDateFormat uses the
            // default locale for the month names.
            groupTagProducer = new SimpleDateFormat("dd.MMM");
            groupMode = LineChartGroupMode.DAY_AND_MONTH;
        } else {
            groupTagProducer = new SimpleDateFormat("MMM.yyyy");
            groupMode = LineChartGroupMode.MONTH_AND_YEAR;
        }

        for (VehicleExpense vehicleExpense : vehicleExpenses) {
            // Expenses that fall in the same group produce the same tag, so the group's label does
            // not depend on which expense created it.
            String keyTag = groupTagProducer.format(vehicleExpense.getCreatedOn());

            LineChartGroupDataKey key = new LineChartGroupDataKey(vehicleExpense.getCreatedOn(), keyTag, groupMode);

            // HashMap.put on a present key keeps the original key object, so the group keeps the
            // date and label of its first expense and only the sum changes.
            if (!groupedExpenses.containsKey(key)) {
                groupedExpenses.put(key, vehicleExpense.getAmount());
            } else {
                BigDecimal dateExpenseAmount = groupedExpenses.get(key);
                groupedExpenses.put(key, dateExpenseAmount.add(vehicleExpense.getAmount()));
            }
        }

        //Treemap ile sortlıyoruz (Key yapısı sayesinde tarihe göre sortlanıyor)
        Map<LineChartGroupDataKey, BigDecimal> sorted = new TreeMap<>(groupedExpenses);

        //Dataları ata
        //1. Çizgi, noktalar, ekseni tanımla
        List<Line> lines = new ArrayList<>();
        // The TreeMap above orders groups with compareTo, which is by the key's date.
        List<PointValue> values = new ArrayList<>();
        List<AxisValue> axisValuesForX = new ArrayList<>();
        //Groupları line chart'a ekle
        for (Map.Entry<LineChartGroupDataKey, BigDecimal> current : sorted.entrySet()) {
            // x is the group's rank, 0, 1, 2 and so on, not a time value: groups on 3 Jan, 4 Jan
            // and 20 Feb are drawn evenly spaced.
            values.add(new PointValue(values.size(), current.getValue().floatValue()));
            AxisValue axisValue = new AxisValue(values.size() - 1);
            axisValue.setLabel(current.getKey().KEY_DESC);
            axisValuesForX.add(axisValue);
        }

        // A single blue line with circle points and value labels shown on every point, not only on
        // the selected one.
        Line line = new Line(values);
        line.setColor(ChartUtils.COLOR_BLUE);
        line.setShape(ValueShape.CIRCLE);
        line.setHasLabelsOnlyForSelected(false);
        line.setHasLabels(true);
        line.setHasPoints(true);
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        //Yatay Ekseni tanımla
        Axis xAxis = new Axis(axisValuesForX);
        //Eksene isim ver
        xAxis.setName(this.getString(R.string.date));
        // The axis labels are the KEY_DESC texts in the same order as the points.
        data.setAxisXBottom(xAxis);
        //Dikey ekseni ızgarayla tanımla
        Axis yAxis = new Axis();
        yAxis.setName(this.getString(R.string.expense));
        yAxis.setHasLines(true);
        // The vertical axis has no set values, so the chart library derives its scale from the
        // data.
        data.setAxisYLeft(yAxis);
        //Datayı set et
        _cvExpenseByDateReport.setLineChartData(data);
        _cvExpenseByDateReport.animate();
    }

    /**
     * Masrafları tarihe göre gruplamak için gerekeli key nesnesidir.
     */
    private class LineChartGroupDataKey implements Comparable<LineChartGroupDataKey> {
        /**
         * KEY_VALUE is the date of the expense that opened the group and drives sorting; KEY_DESC
         * is the axis label.
         */
        public Date KEY_VALUE;
        public String KEY_DESC;

        /**
         * calendar holds KEY_VALUE split into fields in the default time zone, so equals and
         * hashCode can compare day, month and year.
         */
        private Calendar calendar;
        private LineChartGroupMode _groupMode;

        public LineChartGroupDataKey(Date keyValue, String keyDesc, LineChartGroupMode groupMode) {
            KEY_VALUE = keyValue;
            KEY_DESC = keyDesc;
            _groupMode = groupMode;

            // A null date fails in setTime, so every expense needs a creation date.
            calendar = Calendar.getInstance();
            calendar.setTime(KEY_VALUE);
        }

        @Override
        public int hashCode() {
            // Hashes the sum of the fields, not the fields themselves: day 5 and month index 2
            // give "7", as do day 6 and month index 1. Such clashes only share a bucket, and
            // equals still keeps them apart; keys that are equal always hash alike.
            int result = 0;
            if (_groupMode == LineChartGroupMode.DAY_AND_MONTH) {
                result = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH) + calendar.get(Calendar.MONTH)).hashCode();
            } else if (_groupMode == LineChartGroupMode.MONTH_AND_YEAR) {
                result = String.valueOf(calendar.get(Calendar.MONTH) + calendar.get(Calendar.YEAR)).hashCode();
            }
            return result;
        }

        @Override
        public boolean equals(Object other) {
            boolean result = false;
            if (other != null) {
                // Equality looks only at the calendar fields of this key's own mode: day, month and
                // year for DAY_AND_MONTH, month and year for MONTH_AND_YEAR. Two expenses on 5 March
                // of different years are two DAY_AND_MONTH groups.
                LineChartGroupDataKey otherKey = (LineChartGroupDataKey) other;
                if (_groupMode == LineChartGroupMode.DAY_AND_MONTH) {
                    result = calendar.get(Calendar.DAY_OF_MONTH) == otherKey.calendar.get(Calendar.DAY_OF_MONTH) &&
                            calendar.get(Calendar.MONTH) == otherKey.calendar.get(Calendar.MONTH) &&
                            calendar.get(Calendar.YEAR) == otherKey.calendar.get(Calendar.YEAR);
                } else if (_groupMode == LineChartGroupMode.MONTH_AND_YEAR) {
                    result = calendar.get(Calendar.YEAR) == otherKey.calendar.get(Calendar.YEAR) &&
                            calendar.get(Calendar.MONTH) == otherKey.calendar.get(Calendar.MONTH);
                }
            }
            return result;
        }

        @Override
        public int compareTo(LineChartGroupDataKey another) {
            // Compares full dates and not the grouped fields. Two different groups always have
            // different dates, so the TreeMap keeps every group and only orders them.
            return KEY_VALUE.compareTo(another.KEY_VALUE);
        }
    }

    private class ColumnChartValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
            // Shows the column's label, the expense type name, with its total as a float, such as
            // "Fuel : 150.25".
            Toast.makeText(UserVehicleActivity.this, String.valueOf(value.getLabelAsChars()) + " : " + String.valueOf(value.getValue()), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {

        }

    }

    private class LineChartValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            try {
                // Shows the point's y value, the period's total.
                Toast.makeText(UserVehicleActivity.this, String.valueOf(value.getY()), Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }

        }

        @Override
        public void onValueDeselected() {

        }

    }

    /**
     * Uploads the Base64 image text prepared in sendCarImageToService. A null result covers both a
     * thrown exception and a service that returned null.
     */
    private class SendVehicleImageToServiceTask extends AsyncTask<Void, Void, OperationResult> {
        private Context _context = null;
        String _imageString = null;

        public SendVehicleImageToServiceTask(Context context, String imageString) {
            _context = context;
            _imageString = imageString;
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = null;
            try {
                operationResult = _vehicleService.SaveUserVehicleImage(_imageString);
            } catch (Exception e) {
                Log.e("yoldas", String.valueOf(e.getMessage()));
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);
            try {
                // This task opened no wait panel, so it leaves the shared one to the task that did.
                if (operationResult != null) {
                    if (!operationResult.get_resultStatus()) {
                        _visualizerService.showUserNotification(
                                _context,
                                _context.getString(R.string.error_message_error),
                                operationResult.get_message()
                        );
                    }
                } else {
                    _visualizerService.showUserNotification(
                            _context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.error_message_saving_vehicle_image)
                    );
                }
            } catch (Exception ex) {
                Log.d("yoldas", String.valueOf(ex.getMessage()));
            }
        }
    }

    /**
     * Sunucudan araç masraf tiplerini almak için servise ulaşan asenkron nesnedir.
     */
    private class GetVehicleExpenseTypesTask extends AsyncTask<Void, Void, OperationResult> {

        /**
         * Only when true does the task show and later close the wait panel, so the two calls
         * always pair up.
         */
        boolean _showWaitForm = true;
        Context _context;

        public GetVehicleExpenseTypesTask(Context context, boolean showWaitForm) {
            _context = context;
            _showWaitForm = showWaitForm;
        }

        @Override
        protected void onPreExecute() {
            // 1. Bekleme uyarısını göster.
            if (_showWaitForm) {
                _visualizerService.showWaitPanel(
                        _context,
                        _context.getString(R.string.dialog_message_getting_expense_types),
                        _context.getString(R.string.dialog_message_please_wait)
                );
            }
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult result = null;
            try {
                result = _vehicleService.GetVehicleExpenseTypes();
            } catch (Exception ex) {
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);
            try {
                if (_showWaitForm) {
                    // The panel is closed before the result is handled, so a following
                    // notification or dialog is not left underneath it.
                    _visualizerService.closeWaitPanel();
                }
                if (operationResult != null) {
                    if (!operationResult.get_resultStatus()) {
                        _visualizerService.showUserNotification(
                                _context,
                                _context.getString(R.string.error_message_error),
                                operationResult.get_message()
                        );
                    } else {
                        // ArrayAdapter shows and filters each item by its toString, so that text
                        // is what the dropdown lists and matches against typed input.
                        _vehicleExpenseTypes = (List<VehicleExpenseType>) operationResult.get_resultValue();

                        //Expense type'ları AutoText view'e ekle
                        ArrayAdapter<VehicleExpenseType> vehicleExpenseTypeArrayAdapter =
                                new ArrayAdapter<VehicleExpenseType>(
                                        UserVehicleActivity.this,
                                        android.R.layout.simple_list_item_1,
                                        _vehicleExpenseTypes
                                );
                        _actVehicleExpenseType.setAdapter(vehicleExpenseTypeArrayAdapter);
                        //Diyaloğu göster
                        showVehicleExpenseDialog();
                    }
                } else {
                    _visualizerService.showUserNotification(
                            _context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.error_message_getting_expense_types)
                    );
                }
            } catch (Exception ex) {
                Log.d("yoldas", String.valueOf(ex.getMessage()));
            }
        }
    }

    /**
     * Sends one VehicleExpense built from the dialog; its wait panel covers the dialog until the
     * call returns.
     */
    private class SaveVehicleExpenseTask extends AsyncTask<Void, Void, OperationResult> {
        private Context _context = null;
        VehicleExpense _vehicleExpense = null;

        public SaveVehicleExpenseTask(Context context, VehicleExpense vehicleExpense) {
            _context = context;
            _vehicleExpense = vehicleExpense;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _visualizerService.showWaitPanel(
                    _context,
                    _context.getString(R.string.dialog_message_saving_expense),
                    _context.getString(R.string.dialog_message_please_wait)
            );
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = null;
            try {
                operationResult = _vehicleService.SaveVehicleExpense(_vehicleExpense);
            } catch (Exception e) {
                Log.e("yoldas", String.valueOf(e.getMessage()));
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult result) {
            super.onPostExecute(result);
            try {
                // The panel is closed first on every path, success, failure or null, before any
                // notification is shown.
                _visualizerService.closeWaitPanel();

                if (result != null) {
                    if (!result.get_resultStatus()) {
                        _visualizerService.showUserNotification(
                                _context,
                                _context.getString(R.string.error_message_error),
                                result.get_message()
                        );
                    } else {
                        //Diyaloğu kapat ve chart'ı tekrar yenile
                        processVehicleExpenseSaveResult();
                    }
                } else {
                    _visualizerService.showUserNotification(
                            _context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.error_message_saving_user_expense)
                    );
                }
            } catch (Exception ex) {
                Log.d("yoldas", String.valueOf(ex.getMessage()));
            }
        }
    }

    /**
     * Loads the saved vehicle; it runs at start and again after the editor returns OK.
     */
    private class GetUserVehicleTask extends AsyncTask<Void, Void, OperationResult> {

        private Context _context = null;

        public GetUserVehicleTask(Context context) {
            _context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _visualizerService.showWaitPanel(
                    _context,
                    _context.getString(R.string.dialog_message_getting_vehicle_info),
                    _context.getString(R.string.dialog_message_please_wait)
            );
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = null;
            try {
                operationResult = _vehicleService.GetUserVehicle();
            } catch (Exception e) {
                Log.e("yoldas", String.valueOf(e.getMessage()));
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);
            try {
                // Closing the panel before handling the result keeps it from covering an error
                // notification.
                _visualizerService.closeWaitPanel();

                if (operationResult != null) {
                    if (!operationResult.get_resultStatus()) {
                        _visualizerService.showUserNotification(
                                _context,
                                _context.getString(R.string.error_message_error),
                                operationResult.get_message()
                        );
                    } else {
                        //Aracı sonuçtan al
                        _userVehicle = (UserVehicle) operationResult.get_resultValue();
                        // A successful call with a null vehicle changes nothing: the flag, the
                        // update button and the texts keep their previous state.
                        if (_userVehicle != null) {
                            //Eğer user vehicle değeri nesne olarak set edilmişse, User has vehicle değerini TRUE yani var yapalım
                            VehicleHelper.SetUserHasVehicle(true);
                            //Güncelleme butonunu göster
                            _btnUpdateVehicle.setVisibility(View.VISIBLE);

                            //Kullanıcı aracı ekranda gösterilir
                            showUserVehicleValues();
                        }


                    }
                } else {
                    _visualizerService.showUserNotification(
                            _context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.error_message_getting_vehicle_info)
                    );
                }
            } catch (Exception ex) {
                Log.d("yoldas", String.valueOf(ex.getMessage()));
            }
        }
    }

    /**
     * Fetches the expense list behind both charts without a wait panel; it runs at start, after a
     * save and after a search returns OK.
     */
    private class GetVehicleExpensesReportDataTask extends AsyncTask<Void, Void, OperationResult> {
        Context _context = null;

        public GetVehicleExpensesReportDataTask(Context context) {
            _context = context;
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult result = null;
            try {
                result = _vehicleService.GetVehicleExpenseReportData();
            } catch (Exception ex) {
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);
            try {
                if (operationResult != null) {
                    if (!operationResult.get_resultStatus()) {
                        _visualizerService.showUserNotification(
                                _context,
                                _context.getString(R.string.error_message_error),
                                operationResult.get_message()
                        );
                    } else {
                        //Masraf listesi sonuçtan alınıyor.
                        List<VehicleExpense> vehicleExpenseList = (List<VehicleExpense>) operationResult.get_resultValue();
                        // Sorting uses VehicleExpense's natural ordering; that order decides which
                        // expense's date becomes each line-chart group's key.
                        Collections.sort(vehicleExpenseList);
                        //Chart gösteriliyor
                        showVehicleExpenseReport(vehicleExpenseList);
                    }
                } else {
                    _visualizerService.showUserNotification(
                            _context,
                            _context.getString(R.string.error_message_error),
                            _context.getString(R.string.dialog_message_getting_expense_types)
                    );
                }
            } catch (Exception ex) {
                Log.d("yoldas", String.valueOf(ex.getMessage()));
            }
        }
    }

}
