/*
 * Shows and hides on-screen feedback: a modal wait panel with a rotating icon, a one-button
 * notification dialog, and a toast. The wait panel is held in one static field, so all instances
 * share it: each show call first dismisses the panel currently open, and closeWaitPanel dismisses
 * it and clears the field. Notification dialogs are not stored; each one closes itself from its
 * own button. The overloads that take a Context create their dialog on that context instead of the
 * one given at construction.
 */
package com.telsalio.yoldas.services;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalio.yoldas.R;

/**
 * Sayfa adı: VisualizerService
 * Sayfa fonksiyonu: Kullanıcı yönlendirici ve dialog işlemlerinin yapıldığı sınıfın tanımıdır.
 */

public class VisualizerService implements IVisualizerService {
    /**
     * Static, so a panel opened through one instance can be closed through any other; at most one
     * panel is tracked at a time.
     */
    private static Dialog _progressDialog = null;
    /**
     * Context used by the overloads without a Context argument, and the source of the layout
     * inflater for both wait-panel overloads.
     */
    private Context _context = null;

    public VisualizerService(Context context)
    {
        _context = context;
    }

    /**
     * Metot adı: showWaitPanel
     * Metot fonksiyonu: Kullanıcıya bekleme panelini göstermek için kullanılır.
     * Parametreler: String title, String message
     */
    @Override
    public void showWaitPanel(String title, String message) {
        // Dismisses any panel already open before the reference is replaced, so showing twice does
        // not leave an earlier dialog on screen with nothing able to close it.
        closeWaitPanel();
        this._progressDialog = new Dialog(this._context);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        this._progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = (LayoutInflater)
                this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the dialog's window becomes its parent through setContentView
        // below.
        View view = mInflater.inflate(R.layout.custom_loading_dialog_layout, null, false);

        //Metot parametrelerine göre düzenleme yapıldı.
        this._progressDialog.setCanceledOnTouchOutside(false);
        // A tap outside the panel does not close it, so it normally stays until closeWaitPanel is
        // called.
        this._progressDialog.setContentView(view);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        this._progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // findViewById only finds views after setContentView; if the layout lacked this id the
        // result would be null and setText would throw.
        TextView dialogTitle = this._progressDialog.findViewById(R.id.txt_dialog_title);
        dialogTitle.setText(title);

        TextView dialogMessage = this._progressDialog.findViewById(R.id.txt_dialog_message);
        dialogMessage.setText(message);
        this._progressDialog.show();
        // The icon is looked up after show(), and the rotate360 animation is started on it while
        // the panel is open.
        View loadingIcon = this._progressDialog.findViewById(R.id.loading_icon);
        final Animation rotateAnimation = AnimationUtils.loadAnimation(this._context, R.anim.rotate360);
        loadingIcon.startAnimation(rotateAnimation);
    }

    /**
     * Metot adı: showWaitPanel
     * Metot fonksiyonu: Kullanıcıya bekleme panelini göstermek için kullanılır.
     * Parametreler: Context context, String title, String message
     */
    @Override
    public void showWaitPanel(Context context, String title, String message) {
        closeWaitPanel();
        // Same steps as the other overload, but the dialog and the animation use the given
        // context, while the inflater still comes from the stored one.
        this._progressDialog = new Dialog(context);
        this._progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = (LayoutInflater)
                this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.custom_loading_dialog_layout, null, false);

        //Metot parametrelerine göre düzenleme yapıldı.
        this._progressDialog.setCanceledOnTouchOutside(false);
        this._progressDialog.setContentView(view);
        this._progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialogTitle = this._progressDialog.findViewById(R.id.txt_dialog_title);
        dialogTitle.setText(title);

        TextView dialogMessage = this._progressDialog.findViewById(R.id.txt_dialog_message);
        dialogMessage.setText(message);
        this._progressDialog.show();
        View loadingIcon = this._progressDialog.findViewById(R.id.loading_icon);
        final Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate360);
        loadingIcon.startAnimation(rotateAnimation);
    }

    /**
     * Metot adı: closeWaitPanel
     * Metot fonksiyonu: Kullanıcıya bekleme panelini kapatmak için kullanılan metottur.
     * Parametreler: Parametre bulunmamaktadır.
     */
    @Override
    public void closeWaitPanel() {
        // The null check makes this a no-op when nothing is open, which is why both show methods
        // can call it first.
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            // Clearing the field marks that no panel is open, so a second call does nothing.
            _progressDialog = null;
        }
    }

    /**
     * Metot adı: showUserNotification
     * Metot fonksiyonu: Kullanıcıya bilgi verici dialog önacak metottur.
     * Parametreler: String header, String message
     */
    @Override
    public void showUserNotification(String header, String message) {
        // Each call builds a fresh dialog kept in no field, so several notifications can be open
        // at once, and each closes only through its own button.
        final Dialog alertDialog = new Dialog(this._context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = (LayoutInflater)
                this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.custom_notification_dialog_layout, null, false);

        //Metot parametrelerine göre düzenleme yapıldı.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(view);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialogTitle = alertDialog.findViewById(R.id.txtNotificationDialogTitle);
        dialogTitle.setText(header);
        TextView dialogMessage = alertDialog.findViewById(R.id.txtNotificationDialogMessage);
        dialogMessage.setText(message);
        Button dialogButton = alertDialog.findViewById(R.id.btnNotificationDialogConfirm);
        // The listener captures the local dialog, which is why alertDialog is declared final.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Shown without blocking: the method returns at once, and the user's confirmation is not
        // reported back to the caller.
        alertDialog.show();
    }

    /**
     * Metot adı: showUserNotification
     * Metot fonksiyonu: Kullanıcıya bilgi verici dialog önacak metottur.
     * Parametreler: Context context, String header, String message
     */
    @Override
    public void showUserNotification(Context context, String header, String message) {
        // Same dialog as the other overload, but built and inflated entirely on the given context.
        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.custom_notification_dialog_layout, null, false);

        //Metot parametrelerine göre düzenleme yapıldı.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(view);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView dialogTitle = alertDialog.findViewById(R.id.txtNotificationDialogTitle);
        dialogTitle.setText(header);
        TextView dialogMessage = alertDialog.findViewById(R.id.txtNotificationDialogMessage);
        dialogMessage.setText(message);
        Button dialogButton = alertDialog.findViewById(R.id.btnNotificationDialogConfirm);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void showToastUserNotification(String header, String message) {
        // Shows the message as a long-duration toast on the stored context; no dialog or field is
        // involved.
        Toast toast = Toast.makeText(this._context, message, Toast.LENGTH_LONG);
        toast.show();
    }
}
