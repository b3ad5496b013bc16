/*
 * Builds a readable device name from the build's manufacturer and model, capitalizing the first
 * letter of each word.
 */
package com.obvevan.engine.utils;

import android.os.Build;
import android.text.TextUtils;

public class DeviceNames {

    /**
     * Returns the consumer friendly device name
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. With manufacturer "abc", model "abc tab" gives "Abc Tab",
        // while model "Tab 2" gives "Abc Tab 2" with the model left as is.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    private static String capitalizeWords(String name) {
        if (!TextUtils.isEmpty(name)) {
            char[] chars = name.toCharArray();
            StringBuilder resultingName = new StringBuilder();
            boolean capitalizeNext = true;
            for (char c : chars) {
                // A non-letter keeps the capital pending, so "3d view" becomes "3D View". Only
                // whitespace sets it pending again, and other letters are never lowercased. Null
                // or empty input comes back unchanged.
                if (capitalizeNext && Character.isLetter(c)) {
                    resultingName.append(Character.toUpperCase(c));
                    capitalizeNext = false;
                } else {
                    if (Character.isWhitespace(c)) {
                        capitalizeNext = true;
                    }
                    resultingName.append(c);
                }
            }
            return resultingName.toString();
        }
        return name;
    }
}
