/*
 * Lets the user crop an image picked elsewhere and hands the result back to the caller. onCreate
 * reads the image Uri from the launching intent, ShrinkBitmap decodes it down to about
 * IMAGE_MAX_SIZE pixels, and the crop view shows it in a fixed square frame. The rotate button
 * turns the image in 90-degree steps. The select button crops it, writes it as a JPEG to a
 * temporary Uri from ImageHelper and, if the write succeeds, returns that Uri with RESULT_OK and
 * finishes.
 */
package com.telsalio.yoldas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.telsalio.yoldas.helpers.ImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageResizeActivity extends BaseActionBarActivity {

    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
    /**
     * Used for both sides of the ratio, so 10:10 makes the crop frame square.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    private static final int ROTATE_NINETY_DEGREES = 90;
    private static final int ON_TOUCH = 1;
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
    CropImageView cropImageView = null;
    /**
     * Pixel-count ceiling (width times height) that ShrinkBitmap aims for, not a size in bytes.
     */
    final int IMAGE_MAX_SIZE = 1200000;
    /**
     * Content Uri the image is read from, set in onCreate from the SELECTED_IMAGE_PATH extra.
     */
    Uri loadedImagePath = null;
    Bitmap croppedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_resize);

        // Any exception raised here, such as a missing layout view, is only logged and leaves the
        // activity open.
        try {
            cropImageView = (CropImageView) findViewById(R.id.CropImageView);
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setGuidelines(ON_TOUCH);
            cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
            loadedImagePath = getIntent().getParcelableExtra("SELECTED_IMAGE_PATH");
            cropImageView.setImageBitmap(ShrinkBitmap(loadedImagePath));
        } catch (Exception ex) {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Decodes the image at filePath scaled so its pixel count is near IMAGE_MAX_SIZE, returning
     * null on any failure. The first pass reads only the dimensions, and scale grows until
     * width*height/scale^2 fits: 4000x3000 (12M pixels) stops at scale 4 (750k). That is backed
     * off to 3 so the sampled decode stays above the target. createScaledBitmap then resizes to
     * the exact area at the same aspect ratio: y = sqrt(1,200,000 / (4000/3000)) ≈ 948 and x ≈
     * 1264. An image already within the limit (scale 1) is decoded at full size.
     */
    private Bitmap ShrinkBitmap(Uri filePath) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(filePath);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            // The bounds pass consumes the stream, so it is closed here and reopened before the
            // real decode.
            in.close();

            int scale = 1;

            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) > IMAGE_MAX_SIZE) {
                scale++;
            }
            Log.d("yoldas", "scale = " + scale + ", orig-width: " + o.outWidth + ",orig-height: " + o.outHeight);

            Bitmap b = null;
            in = getContentResolver().openInputStream(filePath);
            if (scale > 1) {
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                b = BitmapFactory.decodeStream(in, null, o);

                // resize to desired dimensions
                int height = b.getHeight();
                int width = b.getWidth();
                Log.d("yoldas", "1th scale operation dimenions - width: " + width + ",height: " + height);

                double y = Math.sqrt(IMAGE_MAX_SIZE / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x, (int) y, true);
                // The intermediate sample is recycled as soon as the scaled copy exists, so only
                // the final bitmap is kept.
                b.recycle();
                b = scaledBitmap;

                System.gc();
            } else {
                b = BitmapFactory.decodeStream(in);
            }
            in.close();

            Log.d("yoldas", "bitmap size - width: " + b.getWidth() + ", height: " + b.getHeight());
            return b;
        } catch (Exception e) {
            Log.e("yoldas", e.getMessage(),
                    e);
            return null;
        } finally {
            // Closes the stream on the failure paths too, and ignores any error from closing it a
            // second time.
            try { if (in != null) in.close(); } catch (Exception ignored) { }
        }
    }

    /**
     * Stores the aspect ratio fields under their key constants so onRestoreInstanceState can read
     * them back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
        outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // getInt returns 0 for a key that was never stored.
        mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
        mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_picture_resize, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onbtnRotateImageClicked(View view){
        cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
    }

    /**
     * Crops the current selection and returns it to the caller. If the write fails, the activity
     * stays open with no message. If the temporary path is null or empty, an error notification is
     * shown instead.
     */
    public void onbtnSelectImageClicked(View view){
        croppedImage = cropImageView.getCroppedImage();
        Uri newImageUri = ImageHelper.CreateTempImageUriPath();
        if(newImageUri != null && !newImageUri.getPath().isEmpty()){
            boolean isImageSaved = saveImageToFile(croppedImage,newImageUri);
            if(isImageSaved){
                Intent resultIntent = new Intent();
                resultIntent.setData(newImageUri);
                setResult(Activity.RESULT_OK,resultIntent);
                finish();
            }
        } else{
            _visualizerService.showUserNotification(this,getString(R.string.error_message_error),
                    getString(R.string.error_message_directory_not_created_for_images));
        }
    }

    /**
     * Deletes the file at the loaded Uri's path. Returns true only when the file existed and was
     * removed, and false for a null or empty path or any exception.
     */
    private boolean deleteLoadedImage(){
        boolean isDeleted = false;
        try{
            if(loadedImagePath != null && !loadedImagePath.getPath().isEmpty()){
                File loadedImage = new File(loadedImagePath.getPath());
                if(loadedImage.exists()){
                    isDeleted = loadedImage.delete();
                }
            }
        } catch (Exception ex){
            Log.e("yoldas",String.valueOf(ex.getMessage()));
        }
        return isDeleted;
    }

    /**
     * Writes the bitmap as a full-quality JPEG to the Uri's file path, and returns true once
     * compress and close finish without throwing.
     */
    private boolean saveImageToFile(Bitmap croppedImage,Uri newImageUri){
        boolean isImageSaved = false;
        FileOutputStream outputStream = null;
        try{
            outputStream = new FileOutputStream(newImageUri.getPath());
            int quality = 100;
            croppedImage.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.close();
            isImageSaved = true;
        } catch (Exception ex){
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        } finally {
            try { if (outputStream != null) outputStream.close(); } catch (Exception ignored) { }
        }
        return isImageSaved;
    }
}
