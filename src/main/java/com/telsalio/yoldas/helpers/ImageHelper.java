/*
 * Builds a file Uri for a new JPEG in a "yoldas" folder under the public Pictures directory. The
 * folder is created if it does not exist.
 */
package com.telsalio.yoldas.helpers;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ImageHelper {

    public static Uri CreateTempImageUriPath() {

        File storagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppConstants.APP_NAME);

        if (!storagePath.exists()) {
            storagePath.mkdirs();
        }

        // The time stamp has one-second resolution, so two calls within the same second return the
        // same path.
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Calendar.getInstance().getTime());

        // Only the path is built; no file is created here.
        return Uri.fromFile(new File(storagePath.getPath() + File.separator + "IMG_" + timeStamp + ".jpg"));
    }
}
