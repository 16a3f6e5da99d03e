/*
 * Holds vehicle state in static fields: whether the user has a vehicle, the URI of the vehicle
 * picture and the decoded bitmap. The flag and the image path live in memory and are backed by
 * preference keys through PreferenceHelper, read lazily on first access. The bitmap is decoded
 * from the image URI through the content resolver, which needs SetContext first; without a context
 * both image getters just return whatever bitmap is cached.
 */
package com.telsalio.yoldas.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.telsalio.yoldas.entities.vehicle.UserVehicle;

import java.io.File;
import java.io.InputStream;

public class VehicleHelper {
    private static Context _context=null;
    public static UserVehicle USER_VEHICLE = null;
    private static Uri _vehicleImagePath = null;
    private static Bitmap _vehicleImage = null;
    private static boolean _userHasVehicle=false;

    public static void SetContext(Context context)
    {
        _context=context;
    }

    public static void SetUserHasVehicle(boolean value){
        // Writes both the preference and the in-memory flag, so later reads need not touch
        // preferences.
        PreferenceHelper.SetValue("UserHasVehicle", value);
        _userHasVehicle=value;
    }

    public static boolean UserHasVehicle(){
        // Only a false cache re-reads preferences; a cached true is returned as is.
        if(!_userHasVehicle)
            _userHasVehicle= PreferenceHelper.GetPreferences().getBoolean("UserHasVehicle", false);
        return _userHasVehicle;
    }

    public static Uri get_vehicleImagePath() {

        // Loaded from preferences while still null; a missing or empty stored string leaves it
        // null, so the next call tries again.
        if(_vehicleImagePath==null){
            String imagePath=PreferenceHelper.GetPreferences().getString("USER_VEHICLE_IMAGE_PATH",null);
            if(imagePath!=null && !imagePath.isEmpty())
                _vehicleImagePath=Uri.parse(imagePath);
        }
        return _vehicleImagePath;
    }

    /**
     * Kullanıcı aracı için seçilen yeni resmin bulunduğu uri değerini alır
     */
    public static void set_vehicleImagePath(Uri _vehicleImagePath) {
        // A null argument is ignored, keeping the current path; the change is in memory only.
        if(_vehicleImagePath!=null)
        {
            VehicleHelper._vehicleImagePath = _vehicleImagePath;
        }
    }

    public static void set_vehicleImagePath(Uri _vehicleImagePath,boolean saveToSharedPreferences) {
        if(_vehicleImagePath!=null)
        {
            VehicleHelper.set_vehicleImagePath(_vehicleImagePath);
            // Stored only on request, so an unsaved path is lost on restart.
            if(saveToSharedPreferences)
                PreferenceHelper.SetValue("USER_VEHICLE_IMAGE_PATH",_vehicleImagePath.toString());
        }
    }

    /**
     * Yeni seçilen kullanıcı aracı resmini döndürür. Eğer yeni seçilmiş bir resim yoksa önceki kaydedilmiş resmi döndürür. Eğer resim yüklenmemişse null döner
     */
    public static Bitmap get_vehicleImage() {
        try{
            // Decodes only when no bitmap is cached, so a newly set path does not replace a loaded
            // bitmap; get_vehicleImage(true) reloads.
            if(_vehicleImage==null && _context!=null)
            {

                // The URI path is checked as a local file before opening; if the path is null, the
                // resulting exception is caught and the cached bitmap, here null, is returned.
                File imgFile = new File(get_vehicleImagePath().getPath());
                if(imgFile!=null && imgFile.exists())
                {

                    InputStream stream=_context.getContentResolver().openInputStream(get_vehicleImagePath());
                    _vehicleImage= BitmapFactory.decodeStream(stream);
                    stream.close();
                }
            }
        }catch(Exception ex){}
        return _vehicleImage;
    }

    /**
     * Yeni seçilen kullanıcı aracı resmini döndürür. Eğer yeni seçilmiş bir resim yoksa önceki kaydedilmiş resmi döndürür. Eğer resim yüklenmemişse null döner
     * @param forceReloadImage Resmi uri degerinden tekrardan yükler
     * @return Seçilen aracın resmini döndürür
     */
    public static Bitmap get_vehicleImage(boolean forceReloadImage) {
        try{
            // forceReloadImage decodes again even with a cached bitmap; if the file no longer
            // exists, the previous bitmap is kept and returned.
            if((_vehicleImage==null || forceReloadImage) && _context!=null)
            {
                File imgFile = new File(get_vehicleImagePath().getPath());
                if(imgFile!=null && imgFile.exists()){

                    InputStream stream=_context.getContentResolver().openInputStream(get_vehicleImagePath());
                    _vehicleImage= BitmapFactory.decodeStream(stream);
                    stream.close();
                }
            }
        }catch(Exception ex){}
        return _vehicleImage;
    }
}
