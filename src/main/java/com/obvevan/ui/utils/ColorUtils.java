package com.obvevan.ui.utils;

import android.graphics.Color;

public class ColorUtils {

    // Mixes two colours, ratio being the share of the first one
    public static int blend(int color1, int color2, float ratio) {
        float inverse = 1.0f - ratio;
        int a = (int) (Color.alpha(color1) * ratio + Color.alpha(color2) * inverse);
        int r = (int) (Color.red(color1) * ratio + Color.red(color2) * inverse);
        int g = (int) (Color.green(color1) * ratio + Color.green(color2) * inverse);
        int b = (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse);
        return Color.argb(a, r, g, b);
    }

    // Scales the colour's alpha by factor
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
