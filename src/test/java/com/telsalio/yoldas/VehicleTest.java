/*
 * Drives the "my vehicle" screens end to end under Robolectric against the test server's Store.
 * Each test seeds Store records while holding the store's lock, then opens UserVehicleActivity as
 * a logged-in user and acts through taps, drop-downs, date pickers, context menus and dialogs.
 * Child screens are followed from the screen that started them, and returnResult then hands their
 * results back to that screen. The assertions check both what the Store now holds and what the
 * screens, charts, toasts and notification dialogs show. The pick and contextMenu helpers throw
 * AssertionError when the wanted entry is absent, so a renamed label fails loudly.
 */
package com.telsalio.yoldas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

import yoldas.server.Store;

/** My vehicle, its photo and its expenses, from the main screen's "my vehicle" button. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleTest extends AppTestBase {

    /** Logs in as ahmet and opens "my vehicle" from the main screen. */
    private UserVehicleActivity openMyVehicle() {
        // The login comes before the launch so MainActivity starts signed in. The seeding helpers
        // write userId 1, which their own comment ties to ahmet.
        loggedInAs("ahmet", "sifre123");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btnMainMyVehicle);
        return follow(main, UserVehicleActivity.class);
    }

    /** Ahmet's Renault Clio (2015, white, diesel, 5 seats) on the server. */
    private void vehicleOnServer() {
        // Holding the store's monitor makes nextId and the put one step for any other code that
        // locks the same store.
        synchronized (server.store()) {
            Store.Vehicle vehicle = new Store.Vehicle();
            vehicle.id = server.store().nextId("vehicle");
            vehicle.userId = 1;
            vehicle.modelId = 1;
            vehicle.colorId = 1;
            vehicle.engineTypeId = 2;
            vehicle.modelYear = 2015;
            vehicle.seatCount = 5;
            server.store().vehicles.put(vehicle.id, vehicle);
        }
    }

    /**
     * Needs a vehicle for user 1 first. The test that expects no vehicle shows vehicleOf(1)
     * returns null in that case, and dereferencing .id would then throw NullPointerException.
     */
    private Store.Expense expenseOnServer(int typeId, String amount, String description, Calendar on) {
        synchronized (server.store()) {
            Store.Expense expense = new Store.Expense();
            expense.id = server.store().nextId("expense");
            expense.userId = 1;
            expense.vehicleId = server.store().vehicleOf(1).id;
            expense.expenseTypeId = typeId;
            // BigDecimal built from the string keeps the exact decimal and its scale. For example,
            // "100.50" stays 100.50 and is not a rounded float.
            expense.amount = new BigDecimal(amount);
            expense.description = description;
            // getTime returns a new Date, so later changes to the caller's Calendar (as with
            // lastYear) do not reach the stored expense.
            expense.createdOn = on.getTime();
            server.store().expenses.put(expense.id, expense);
            return expense;
        }
    }

    /**
     * Builds a time relative to today. For example, day(-3, 0, 0) is midnight three days ago and
     * day(0, 23, 59) is one minute before tonight's midnight.
     */
    private static Calendar day(int daysFromToday, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls across month and year ends. For example, -10 on the 5th
        // lands in the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /** Taps the field, which opens its drop-down, and taps the item shown as the text. */
    private static void pick(View field, String item) {
        field.performClick();
        // The click only posts the popup's showing, so the looper must run before the latest popup
        // can be read.
        idle();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = popup.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Matches the item's toString exactly, case included, so the text must be the label as
            // displayed.
            if (items.getItemAtPosition(i).toString().equals(item)) {
                // Subtracting the first visible position turns the adapter position into an index
                // among the list's current child views.
                items.performItemClick(items.getChildAt(i - items.getFirstVisiblePosition()), i, items.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not in the list");
    }

    /** Hands the child screen's result back to the screen that started it, as the device does. */
    private static void returnResult(Activity parent, Activity child) {
        // A result is only final once the child has called finish, so this guards against reading
        // one too early.
        assertTrue(child.isFinishing());
        // Passing the child's own starting intent lets the shadow find the request code the parent
        // used to start it.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Taps the date label and sets the picker that opens to the given day. */
    private static void pickDate(Activity activity, int labelId, Calendar on) {
        click(activity, labelId);
        // Assumes the label's click showed a date picker as the newest dialog; any other dialog
        // type makes the cast throw.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and the picker both count January as 0, so the month passes through
        // unchanged.
        picker.updateDate(on.get(Calendar.YEAR), on.get(Calendar.MONTH), on.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Long-presses the expense's row and picks the context menu item. */
    private static void contextMenu(ListView list, int expenseId, int itemId) {
        for (int i = 0; i < list.getCount(); i++) {
            // The list's item ids are expense ids, which lets a row be found by the Store record
            // rather than by position.
            if (list.getItemIdAtPosition(i) == expenseId) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                assertTrue(list.showContextMenuForChild(row));
                idle();
                // The context menu is read from the newest AlertDialog, whose list adapter holds
                // the MenuItems, so each item's id can be compared.
                AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
                ListAdapter items = menu.getListView().getAdapter();
                for (int j = 0; j < items.getCount(); j++) {
                    if (((MenuItem) items.getItem(j)).getItemId() == itemId) {
                        shadowOf(menu).clickOnItem(j);
                        idle();
                        return;
                    }
                }
            }
        }
        // Reached when no row has that expense id or its menu lacks the item.
        throw new AssertionError("no row or menu item");
    }

    private static String total(Activity search) {
        return text(search, R.id.tvTotalExpenseAmount);
    }

    @Test
    public void summaryAndChartsShowMyVehicleAndExpenses() {
        vehicleOnServer();
        // Per type, Fuel is 100.50 + 50 = 150.5 and Maintenance is 300 + 2387.7 = 2687.7.
        expenseOnServer(1, "100.50", "Shell", day(-10, 9, 0));
        // A null description is allowed and still counts toward both charts.
        expenseOnServer(1, "50", null, day(-10, 18, 0));
        expenseOnServer(2, "300", "Yağ değişimi", day(-3, 12, 0));
        // Same calendar day one year back. It is its own point on the date chart, not merged with
        // the day three days ago.
        Calendar lastYear = day(-3, 12, 0);
        lastYear.add(Calendar.YEAR, -1);
        expenseOnServer(2, "2387.7", "Lastik", lastYear);

        UserVehicleActivity uva = openMyVehicle();

        assertEquals("Renault Clio", text(uva, R.id.tvCarModelSummary));
        assertEquals("2015 - White", text(uva, R.id.tvCarColorYear));
        assertEquals(View.VISIBLE, uva.findViewById(R.id.btnUpdateVehicle).getVisibility());
        // per type: one column each, its label the type
        ColumnChartView byType = uva.findViewById(R.id.cvExpenseTypesReport);
        Map<String, Float> columns = new LinkedHashMap<>();
        for (Column column : byType.getColumnChartData().getColumns()) {
            SubcolumnValue value = column.getValues().get(0);
            columns.put(new String(value.getLabelAsChars()), value.getValue());
        }
        // Map equality ignores order, so this checks only the labels and their totals.
        assertEquals(Map.of("Fuel", 150.5f, "Maintenance", 2687.7f), columns);
        // by date: one point a day (the same day of last year apart), in date order, labelled with the day
        LineChartData byDate = ((LineChartView) uva.findViewById(R.id.cvExpenseByDateReport)).getLineChartData();
        List<PointValue> points = byDate.getLines().get(0).getValues();
        // The two fuel expenses ten days ago share a day and merge into one point of 150.5, which
        // leaves three points.
        assertEquals(3, points.size());
        // Points run oldest first: last year's 2387.7, then 150.5, then 300.
        assertEquals(2387.7f, points.get(0).getY(), 0.001);
        assertEquals(150.5f, points.get(1).getY(), 0.001);
        assertEquals(300f, points.get(2).getY(), 0.001);
        // The x-axis label uses the "dd.MMM" pattern in the default locale, here for the third
        // point, three days ago.
        assertEquals(new SimpleDateFormat("dd.MMM").format(day(-3, 12, 0).getTime()),
                new String(byDate.getAxisXBottom().getValues().get(2).getLabelAsChars()));
        // tapping a column tells its type and total
        int fuel = new ArrayList<>(columns.keySet()).indexOf("Fuel");
        byType.selectValue(new SelectedValue(fuel, 0, SelectedValue.SelectedValueType.NONE));
        // Selecting a column produces a toast of the form "type : total" with the column's sum.
        assertEquals("Fuel : 150.5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addAVehicleTypeBrandModelThenEditIt() {
        UserVehicleActivity uva = openMyVehicle();
        // With no vehicle the summary is empty and the update button is hidden; adding is the only
        // way forward.
        assertEquals("", text(uva, R.id.tvCarModelSummary));
        assertEquals(View.GONE, uva.findViewById(R.id.btnUpdateVehicle).getVisibility());

        click(uva, R.id.btnAddNewVehicle);
        VehicleActivity add = follow(uva, VehicleActivity.class);
        pick(add.findViewById(R.id.actVehicleType), "Car");
        pick(add.findViewById(R.id.actVehicleBrand), "Ford");
        pick(add.findViewById(R.id.actVehicleModel), "Focus");
        pick(add.findViewById(R.id.actEngineType), "Diesel");
        pick(add.findViewById(R.id.actVehicleColor), "Grey");
        type(add, R.id.etVehicleModelYear, "2018");
        type(add, R.id.etVehicleSeatCount, "5");
        click(add, R.id.btnSaveVehicle);
        returnResult(uva, add);

        Store.Vehicle saved = server.store().vehicleOf(1);
        // The drop-down picks arrive at the server as ids, checked here together with the typed
        // year and seat count.
        assertEquals(List.of(6, 2, 3, 2018, 5), List.of(saved.modelId, saved.engineTypeId, saved.colorId, saved.modelYear, saved.seatCount));
        assertEquals("Ford Focus", text(uva, R.id.tvCarModelSummary));
        assertEquals("2018 - Grey", text(uva, R.id.tvCarColorYear));

        click(uva, R.id.btnUpdateVehicle);
        VehicleActivity edit = follow(uva, VehicleActivity.class);
        // The edit screen opens filled in from the saved vehicle.
        assertEquals("Focus", text(edit, R.id.actVehicleModel));
        assertEquals("2018", text(edit, R.id.etVehicleModelYear));
        // The brand is picked before the model because the model is chosen after the brand.
        pick(edit.findViewById(R.id.actVehicleBrand), "Renault");
        pick(edit.findViewById(R.id.actVehicleModel), "Megane");
        pick(edit.findViewById(R.id.actVehicleColor), "Red");
        click(edit, R.id.btnSaveVehicle);
        returnResult(uva, edit);

        // Saving an edit does not add a second vehicle.
        assertEquals(1, server.store().vehicles.size());
        // The reference taken before the edit now shows the new ids, so the server updated the
        // existing record in place.
        assertEquals(List.of(2, 5), List.of(saved.modelId, saved.colorId));
        assertEquals("Renault Megane", text(uva, R.id.tvCarModelSummary));
        assertEquals("2018 - Red", text(uva, R.id.tvCarColorYear));
    }

    @Test
    public void modelYearAndSeatCountOutOfRangeAreRefused() {
        UserVehicleActivity uva = openMyVehicle();
        click(uva, R.id.btnAddNewVehicle);
        VehicleActivity add = follow(uva, VehicleActivity.class);
        pick(add.findViewById(R.id.actVehicleType), "Motorcycle");
        pick(add.findViewById(R.id.actVehicleBrand), "Yamaha");
        pick(add.findViewById(R.id.actVehicleModel), "MT-07");
        pick(add.findViewById(R.id.actEngineType), "Petrol");
        pick(add.findViewById(R.id.actVehicleColor), "Blue");
        // The accepted year range runs from 1900 up to next year, based on the device clock.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        String years = "1900 - " + nextYear, seats = "1 - 70";
        // Each row holds a year, a seat count and the range text the refusal must mention. 1899
        // and nextYear + 1 fall just outside the years; 0 and 71 fall just outside 1 to 70. The
        // seat rows use the valid year 1900 so only the seat count fails.
        String[][] refused = {{"1899", "2", years}, {String.valueOf(nextYear + 1), "2", years}, {"1900", "0", seats}, {"1900", "71", seats}};
        for (String[] values : refused) {
            type(add, R.id.etVehicleModelYear, values[0]);
            type(add, R.id.etVehicleSeatCount, values[1]);
            click(add, R.id.btnSaveVehicle);
            // The message itself is the failure text, which shows what was displayed when the
            // check fails.
            assertTrue(notificationMessage(), notificationMessage().contains(values[2]));
            // A refused save must never reach the server.
            assertNull(server.store().vehicleOf(1));
        }
        // Both upper bounds are accepted, so the ranges are inclusive.
        type(add, R.id.etVehicleModelYear, String.valueOf(nextYear));
        type(add, R.id.etVehicleSeatCount, "70");
        click(add, R.id.btnSaveVehicle);
        assertTrue(add.isFinishing());
        Store.Vehicle saved = server.store().vehicleOf(1);
        assertEquals(List.of(13, nextYear, 70), List.of(saved.modelId, saved.modelYear, saved.seatCount));
    }

    @Test
    public void pickCropRotateAndSendTheVehiclePhoto() throws Exception {
        vehicleOnServer();
        // a 60x40 photo in the gallery: left half red, right half blue
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 30, 40, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(30, 0, 60, 40, paint);
        // Written under the app's files directory so the file Uri handed back below points at a
        // readable file.
        File gallery = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(gallery)) {
            // JPEG is lossy even at quality 100, so the pixels checked later pass through near.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        UserVehicleActivity uva = openMyVehicle();
        View image = uva.findViewById(R.id.imgMyVehicle);
        // A down-then-up touch pair stands for a tap on the image.
        image.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Intent chooser = shadowOf(uva).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Answers the chooser as if the gallery had returned this file's Uri.
        shadowOf(uva).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        idle();

        ImageResizeActivity resize = follow(uva, ImageResizeActivity.class);
        // One rotation before selecting; the expected result below relies on exactly one quarter
        // turn.
        click(resize, R.id.btnRotateImage);
        click(resize, R.id.btnSelectImage);
        returnResult(uva, resize);

        byte[] sent = server.store().vehicleOf(1).image;
        assertNotNull(sent);
        Bitmap kept = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // The kept image is square, so the 60x40 photo was cropped.
        assertEquals(kept.getWidth(), kept.getHeight());
        // turned a quarter clockwise: red on top, blue below
        assertEquals(Color.RED, near(kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 5)));
        assertEquals(Color.BLUE, near(kept.getPixel(kept.getWidth() / 2, kept.getHeight() * 4 / 5)));
        // The path is read from the app's private preferences under the key the vehicle screen
        // uses to remember its photo.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("com.telsalio.yoldas", 0)
                .getString("USER_VEHICLE_IMAGE_PATH", null);
        assertEquals(shadowOf(resize).getResultIntent().getData().toString(), saved);
        // The saved Uri must name a file that exists on disk, not just a string.
        assertTrue(new File(Uri.parse(saved).getPath()).exists());
        // The photo view now shows an image of the same width as the one sent.
        Bitmap shown = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        assertEquals(kept.getWidth(), shown.getWidth());
    }

    /** The pure colour a JPEG pixel stands for. */
    private static int near(int pixel) {
        // Each channel is snapped to 0 or 255 at a threshold of 128. For example, (250, 8, 3)
        // becomes (255, 0, 0), which equals Color.RED.
        return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
    }

    @Test
    public void choosingAPhotoWithoutAVehicleIsRefused() {
        UserVehicleActivity uva = openMyVehicle();
        // A touch-down alone is enough for the refusal, because without a vehicle there is nothing
        // to attach a photo to.
        uva.findViewById(R.id.imgMyVehicle).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();

        assertEquals(uva.getString(R.string.dialog_message_save_vehicle_first), notificationMessage());
        // No chooser is started after the refusal.
        assertNull(shadowOf(uva).getNextStartedActivity());
    }

    @Test
    public void addSearchEditAndDeleteExpenses() throws Exception {
        vehicleOnServer();
        // These four times bracket a search from three days ago to today. 23:50 four days ago
        // falls before it, 00:00 three days ago and 23:59 today fall on its edges, and 00:01
        // tomorrow falls after it.
        expenseOnServer(1, "80", "before", day(-4, 23, 50));
        Store.Expense first = expenseOnServer(3, "1200", "Kasko", day(-3, 0, 0));
        Store.Expense last = expenseOnServer(6, "20", "Otopark", day(0, 23, 59));
        expenseOnServer(1, "90", "after", day(1, 0, 1));
        UserVehicleActivity uva = openMyVehicle();

        click(uva, R.id.btnAddNewVehicleExpense);
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog.findViewById(R.id.actVehicleExpenseType), "Fuel");
        // a comma as the decimal separator is refused by the field check, not a crash
        ((TextView) dialog.findViewById(R.id.etExpenseAmount)).setText("12,75");
        dialog.findViewById(R.id.btnSaveVehicleVehicleExpense).performClick();
        idle();
        // The warning shows while the dialog stays open, so the typed values are not lost.
        assertEquals(uva.getString(R.string.warn_message_expense_amount_desc), notificationMessage());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.etExpenseAmount)).setText("12.75");
        ((TextView) dialog.findViewById(R.id.etExpenseDescription)).setText("Opet");
        dialog.findViewById(R.id.btnSaveVehicleVehicleExpense).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The new expense's id is unknown here, so it is found by its description.
        Store.Expense added = server.store().expenses.values().stream().filter(e -> "Opet".equals(e.description)).findFirst().get();
        // toPlainString shows the amount was stored as exactly 12.75.
        assertEquals(List.of(1, "12.75"), List.of(added.expenseTypeId, added.amount.toPlainString()));

        click(uva, R.id.btnShowVehicleExpenses);
        SearchVehicleExpenseActivity search = follow(uva, SearchVehicleExpenseActivity.class);
        // one whole day: "to" picked first, "from" a moment later
        pickDate(search, R.id.tvToDateValue, day(0, 0, 0));
        Thread.sleep(5);
        pickDate(search, R.id.tvFromDateValue, day(0, 0, 0));
        click(search, R.id.btnSearchVehicleExpenses);
        ListView list = search.findViewById(R.id.lvVehicleExpenses);
        // Today holds the new 12.75 and the 20 at 23:59, so two rows totalling 32.75.
        assertEquals(2, list.getCount());
        assertEquals("Toplam: 32.75 TL", total(search));

        // Widening "from" to three days ago adds the 1200 at midnight: 1200 + 12.75 + 20 =
        // 1232.75. The 80 and the 90 stay outside.
        pickDate(search, R.id.tvFromDateValue, day(-3, 0, 0));
        click(search, R.id.btnSearchVehicleExpenses);
        assertEquals(3, list.getCount());
        // The first row is the earliest expense, so rows are listed in date order.
        assertEquals(first.id, list.getItemIdAtPosition(0));
        assertEquals("Toplam: 1232.75 TL", total(search));

        contextMenu(list, added.id, R.id.miUpdateVehicleExpense);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("12.75", text(edit, R.id.etExpenseAmount));
        ((TextView) edit.findViewById(R.id.etExpenseAmount)).setText("12,75");
        edit.findViewById(R.id.btnSaveVehicleVehicleExpense).performClick();
        idle();
        // The edit dialog applies the same amount check as the add dialog.
        assertEquals(search.getString(R.string.warn_message_expense_amount_desc), notificationMessage());
        ((TextView) edit.findViewById(R.id.etExpenseAmount)).setText("12.75");
        ((TextView) edit.findViewById(R.id.etExpenseDescription)).setText("Opet, full");
        edit.findViewById(R.id.btnSaveVehicleVehicleExpense).performClick();
        idle();
        // The object read earlier now shows the new values, so the edit updated the same Store
        // record.
        assertEquals(List.of(1, "12.75", "Opet, full"), List.of(added.expenseTypeId, added.amount.toPlainString(), added.description));
        // The amount did not change, so the total stays the same.
        assertEquals("Toplam: 1232.75 TL", total(search));

        // a delete the server does not make keeps the row and tells the user
        server.store().failing.add("/vehicle-service/delete-vehicle-expense");
        contextMenu(list, last.id, R.id.miDeleteVehicleExpense);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_ok).performClick();
        // Runs the looper for a second of virtual time so the request's answer and anything it
        // posts are handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(search.getString(R.string.error_message_request_fail), text(ShadowDialog.getLatestDialog(), R.id.txtNotificationDialogTitle));
        assertEquals(3, list.getCount());
        assertEquals("Toplam: 1232.75 TL", total(search));
        // Cleared so the next delete reaches the server.
        server.store().failing.clear();

        contextMenu(list, last.id, R.id.miDeleteVehicleExpense);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(server.store().expenses.containsKey(last.id));
        assertEquals(2, list.getCount());
        // 1232.75 − 20 = 1212.75.
        assertEquals("Toplam: 1212.75 TL", total(search));

        // Going back finishes the search screen; handing its result back lets the vehicle screen
        // redraw its charts.
        search.onBackPressed();
        returnResult(uva, search);
        float sum = 0;
        for (Column column : ((ColumnChartView) uva.findViewById(R.id.cvExpenseTypesReport)).getColumnChartData().getColumns()) {
            sum += column.getValues().get(0).getValue();
        }
        // The chart sums every remaining expense, not just the searched range: 80 + 1200 + 90 +
        // 12.75 = 1382.75.
        assertEquals(1382.75f, sum, 0.001);
    }

    @Test
    public void searchNeedsBothDatesInOrder() {
        vehicleOnServer();
        UserVehicleActivity uva = openMyVehicle();
        click(uva, R.id.btnShowVehicleExpenses);
        SearchVehicleExpenseActivity search = follow(uva, SearchVehicleExpenseActivity.class);

        // The checks run in a fixed order: the "from" date first, then the "to" date, then their
        // order.
        click(search, R.id.btnSearchVehicleExpenses);
        assertEquals(search.getString(R.string.warn_message_select_from_date), notificationMessage());
        pickDate(search, R.id.tvFromDateValue, day(0, 0, 0));
        click(search, R.id.btnSearchVehicleExpenses);
        assertEquals(search.getString(R.string.warn_message_select_to_date), notificationMessage());
        pickDate(search, R.id.tvToDateValue, day(-1, 0, 0));
        click(search, R.id.btnSearchVehicleExpenses);
        assertEquals(search.getString(R.string.warn_message_to_date_should_be_greater_than_from_date), notificationMessage());
        // Every search was refused, so the total label was never shown.
        assertEquals(View.GONE, search.findViewById(R.id.tvTotalExpenseAmount).getVisibility());
    }
}
