/*
 * Builds and reads share URIs on a fixed HTTPS host. The path is wifi, then the security type, the
 * URL-encoded third argument (the network name when called from WifiQrUtils), and an encrypted
 * secret or 0. The secret is encrypted with StringCipher keyed on that name, so parseUri decodes
 * the name first and then uses it as the decryption key. parseUri returns an AccesspointHolder
 * with the l and t query parameters as title and summary, or null when the host or path do not
 * match.
 */
package com.obvevan.ui.utils;

import android.content.Context;
import android.net.Uri;

import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.AccesspointHolder;
import com.obvevan.engine.wifi.StringCipher;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class WifiUri {
  public static Uri buildUri(Context context, String securityType, String pass,
      String identifier, String link, String fbuid) {
    Uri.Builder builder = Uri.parse("https://www.wlanshare.example").buildUpon();
    builder.appendPath("wifi");
    builder.appendPath(securityType);

    try {
      // URLEncoder output is appended as already encoded so its escapes are not encoded a second
      // time; if encoding throws, the raw value is appended instead.
      builder.appendEncodedPath(URLEncoder.encode(pass, "UTF-8"));
    } catch (Exception e) {
      builder.appendEncodedPath(pass);
    }

    // Stays "0" when identifier is null or when encryption throws.
    String encPass = "0";
    if (identifier != null) {
      try {
        // Keyed on the same value that becomes the name segment, which parseUri later uses as the
        // key for decryption.
        StringCipher cipher = new StringCipher(context, pass);
        encPass = cipher.encrypt(identifier);
        encPass = URLEncoder.encode(encPass, "UTF-8");
      } catch (Exception e) {
      }
    }
    builder.appendEncodedPath(encPass);

    if (link != null) {
      builder.appendQueryParameter("l", link);
    }

    if (fbuid != null) {
      builder.appendQueryParameter("t", fbuid);
    }

    return builder.build();
  }

  public static AccesspointHolder parseUri(Context context, Uri uri) {
    // Accepts only the host that buildUri writes.
    if (uri != null && uri.getHost() != null
        && uri.getHost().equals("www.wlanshare.example")
        && uri.getPathSegments() != null) {
      List<String> pathSegments = uri.getPathSegments();

      // Requires the wifi segment followed by at least a type and a name; the fourth, encrypted
      // segment is optional.
      if (pathSegments.size() >= 3 && pathSegments.get(0).equals("wifi")) {
        Accesspoint accessPoint = new Accesspoint();
        accessPoint.securityType = pathSegments.get(1);
        accessPoint.macAddress = pathSegments.get(2);

        try {
          // The raw encoded path starts with '/', so index 3 of the split is the name segment.
          // URLDecoder undoes buildUri's URLEncoder, including '+' for a space, and any failure
          // falls back to the already decoded segment.
          accessPoint.macAddress = URLDecoder.decode(uri.getEncodedPath().split("/")[3],
              "UTF-8");
        } catch (Exception e) {
          accessPoint.macAddress = pathSegments.get(2);
        }

        // Without a fourth segment, or when decryption throws, identifier is left unset.
        if (pathSegments.size() > 3) {
          String identifier = pathSegments.get(3);

          if (identifier != null) {
            try {
              StringCipher cipher = new StringCipher(context,
                  accessPoint.macAddress);
              // The path segment comes already decoded
              accessPoint.identifier = cipher.decrypt(identifier);
            } catch (Exception ex) {
            }
          }
        }

        AccesspointHolder holder = new AccesspointHolder(accessPoint);
        // A missing l or t parameter gives a null title or summary.
        holder.setTitle(uri.getQueryParameter("l"));
        holder.setSummary(uri.getQueryParameter("t"));
        return holder;
      }
    }

    return null;
  }
}
