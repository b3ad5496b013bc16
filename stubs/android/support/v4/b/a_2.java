package android.support.v4.b;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the obfuscated support ContextCompat. Hands each call on to the real
 * android.support.v4.content.ContextCompat (support-compat 28.0.0).
 */
public class a_2 {

    // Drawable by resource id
    public static Drawable a(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    // Colour by resource id
    public static int b(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
