/*
 * Converts dp values and classifies the screen size from the context's resources, and turns a
 * laid-out view into a PNG file. captureView draws the view into a bitmap, and saveBitmap writes
 * that bitmap to the public pictures folder.
 */
package com.obvevan.ui.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen density helpers, and capturing a view into a PNG file.
 */
public class DensityUtils {

    public static float dpToPx(float dp, Context context) {
        // Scales by the display density; for example, 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isTablet(Context context) {
        // A masked size bucket of LARGE or XLARGE counts as a tablet; NORMAL and SMALL do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // Draws the view as it is laid out now
    public static Bitmap captureView(View view) {
        // A view with zero width or height, such as one not yet laid out, makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Saves the bitmap as name.png in the pictures folder
    public static File saveBitmap(String name, Bitmap bitmap) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // An existing file of the same name is overwritten.
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not write " + file);
            }
        } finally {
            out.close();
        }
        return file;
    }
}
