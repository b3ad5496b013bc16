/*
 * Converts Wi-Fi credentials to and from the text carried in a QR code. buildWifiString produces
 * either WIFI: text with S:, T: and P: fields, each ended by ';', or a share URI from WifiUri.
 * encodeQr renders any text as a black-and-white QR bitmap. parseWifi reverses both forms: WIFI:
 * text goes to parseAccesspoint, which reads fields through extractField, extractFields and
 * unescape, and any other text goes to WifiUri.parseUri.
 */
package com.obvevan.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.AccesspointHolder;
import com.obvevan.engine.wifi.StringCipher;

import java.util.ArrayList;
import java.util.List;

public class WifiQrUtils {
  /**
   * Each set module of the ZXing BitMatrix becomes an opaque black pixel and every other module
   * opaque white. Pixels are written row by row at index row*width+column.
   */
  public static Bitmap encodeQr(String text, int width, int height) {
    QRCodeWriter qrWriter = new QRCodeWriter();
    BitMatrix matrix = null;

    try {
      matrix = qrWriter.encode(text, BarcodeFormat.QR_CODE, width, height);
    } catch (WriterException e) {
      e.printStackTrace();
    }

    int[] pixels = new int[width * height];

    for (int i = 0; i < height; i++) {
      int offset = i * width;
      for (int j = 0; j < width; j++) {
        pixels[offset + j] = matrix.get(j, i) ? 0xff000000 : 0xffffffff;
      }
    }

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

    return bitmap;
  }

  /**
   * Returns every value that follows prefix up to the next terminator not preceded by a backslash,
   * unescaped and optionally trimmed, or null when there is none. Example: prefix S: in
   * WIFI:S:a\;b;T:WPA;; skips the escaped ';' after a, stops at the ';' after b and yields a;b.
   */
  static String[] extractFields(String prefix, String text,
      char terminatorChar, boolean trim) {
    int length = text.length();
    int start = 0;
    List<String> fields = null;

    while (start < length) {
      int firstIndex = text.indexOf(prefix, start);
      if (firstIndex < 0) {
        break;
      }

      start = firstIndex + prefix.length();

      boolean done = false;
      while (!done) {
        int index = text.indexOf(terminatorChar, start);

        // A prefix with no terminator after it ends the scan without adding a field.
        if (index < 0) {
          start = text.length();
          done = true;
        } else if (text.charAt(index - 1) == '\\') {
          // Escaped terminator: keep searching beyond it, while the field still starts right after
          // the prefix.
          start = index + 1;
        } else {
          if (fields == null) {
            fields = new ArrayList<String>(3);
          }

          String field = unescape(text.substring(firstIndex + prefix.length(), index));
          if (trim) {
            field = field.trim();
          }
          fields.add(field);
          start = index + 1;
          done = true;
        }
      }
    }

    if (fields == null || fields.isEmpty()) {
      return null;
    }

    return fields.toArray(new String[fields.size()]);
  }

  /**
   * Only the first match is returned; later occurrences of the prefix are ignored.
   */
  public static String extractField(String prefix, String text,
      char terminatorChar, boolean trim) {
    String[] matches = extractFields(prefix, text, terminatorChar, trim);
    return matches == null ? null : matches[0];
  }

  /**
   * Drops each backslash and keeps the following character literally, so \; becomes ; and a
   * doubled backslash becomes one. Text without backslashes is returned as it is.
   */
  protected static String unescape(String field) {
    int firstBackslash = field.indexOf('\\');

    if (firstBackslash < 0) {
      return field;
    }
    int length = field.length();
    StringBuilder result = new StringBuilder(length - 1);
    result.append(field.toCharArray(), 0, firstBackslash);
    boolean nextIsEscaped = false;
    for (int i = firstBackslash; i < length; i++) {
      char c = field.charAt(i);
      if (nextIsEscaped || c != '\\') {
        result.append(c);
        nextIsEscaped = false;
      } else {
        nextIsEscaped = true;
      }
    }
    return result.toString();
  }

  /**
   * Type "0" means open, "1" WEP and any other value WPA. With uri set, the network name and
   * password go to WifiUri.buildUri in its third and fourth argument positions.
   */
  public static String buildWifiString(Context context, String type,
      String ssid, String pass, boolean uri) {
    String wifiQR;
    if (uri) {
      wifiQR = WifiUri.buildUri(context, type, ssid, pass, null, null)
          .toString();
    } else {
      // replaceAll treats its replacement as a pattern, so the four backslashes yield one
      // backslash before each ';'. Example: name Home;1, type "2" and password pw give
      // WIFI:S:Home\;1;T:WPA;P:pw;;
      ssid = ssid.replaceAll(";", "\\\\;");

      if (type.equals("0")) {
        wifiQR = "WIFI:S:" + ssid + ";T:nopass;;";
      } else {
        if (pass != null) {
          pass = pass.replaceAll(";", "\\\\;");
        }

        wifiQR = "WIFI:S:" + ssid;
        wifiQR += ";T:";
        if (type.equals("1")) {
          wifiQR += "WEP";
        } else {
          wifiQR += "WPA";
        }

        wifiQR += ";P:" + pass;
        wifiQR += ";;";
      }
    }

    return wifiQR;
  }

  /**
   * Returns null for null input or when parsing throws. Text starting with WIFI: goes to
   * parseAccesspoint; anything else is tried as a share URI.
   */
  public static AccesspointHolder parseWifi(Context context, String qrString) {
    AccesspointHolder holder = null;

    try {
      if (qrString != null) {
        if (qrString.startsWith("WIFI:")) {
          holder = new AccesspointHolder(parseAccesspoint(context, qrString));
        } else {
          holder = WifiUri.parseUri(context, Uri.parse(qrString));
        }
      }
    } catch (Exception e) {
    }

    return holder;
  }

  /**
   * Requires a non-empty S: field; without one it returns null.
   */
  private static Accesspoint parseAccesspoint(Context context, String qrString) {
    String ssid = extractField("S:", qrString, ';', false);
    Accesspoint accesspoint;
    if (ssid != null && !ssid.isEmpty()) {
      String type = extractField("T:", qrString, ';', false);
      // A missing T: field means an open network, and the value is lower-cased so WPA and wpa
      // match.
      if (type == null || type.isEmpty()) {
        type = "nopass";
      }
      type = type.toLowerCase();

      String password = extractField("P:", qrString, ';', false);
      String encPassword = extractField("PE1:", qrString, ';', false);

      // A PE1: value is decrypted with a StringCipher keyed on the network name, but only when no
      // plain P: password is present. A failed decryption leaves the password as it was found.
      if ((password == null || password.isEmpty()) && encPassword != null
          && !encPassword.isEmpty()) {
        StringCipher cipher = new StringCipher(context, ssid);

        try {
          password = cipher.decrypt(encPassword);
        } catch (Exception e) {
        }
      }

      // Boolean.parseBoolean is true only for "true" in any letter case, so a missing H: field
      // means not hidden.
      boolean hidden = Boolean.parseBoolean(extractField("H:", qrString, ';',
          false));

      accesspoint = new Accesspoint();
      accesspoint.macAddress = ssid;
      accesspoint.hidden = hidden;
      // The password is stored in identifier.
      accesspoint.identifier = password;

      // A wep or wpa type without a password, and any unknown type, leave securityType unassigned
      // here.
      if (type.equals("nopass")) {
        accesspoint.securityType = "0";
      } else if (type.equals("wep") && password != null) {
        accesspoint.securityType = "1";
      } else if (type.equals("wpa") && password != null) {
        accesspoint.securityType = "2";
      }
    } else {
      accesspoint = null;
    }

    return accesspoint;
  }
}
