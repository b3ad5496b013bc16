/*
 * Holds one scanned Wi-Fi network's details as public mutable fields, passes it between Android
 * components through a Parcel, and merges duplicate scan entries. The Parcel constructor and
 * writeToParcel must keep the same field order, because the reader takes values back in exactly
 * the sequence they were written. deduplicate groups a list by security type plus MAC address and
 * folds each repeat into one entry, changing the entries passed in.
 */
package com.obvevan.engine.utils;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvevan.wifi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Accesspoint implements Parcelable {
    public int networkCount = 0;
    public int bandwidth = 0;
    public int sessionId = 0;
    public String ssid = "";
    public String macAddress = "";
    public String identifier = "";
    public String displayName = "";
    public String password = "";
    public boolean hidden;
    public int saved;
    public String securityType;
    public int frequency = 0;
    public boolean connected = false;
    public Location location;
    public int quality = 0;
    public int channel = 0;
    public String vendor;
    public int priority = 0;
    public String state;
    public int scanCount;
    public int connectedCount;
    public int networkMode = 2;
    /**
     * In deduplicate a higher rssi replaces a lower one, so this -200 starting value loses to any
     * stronger reading.
     */
    public int rssi = -200;
    public float distance;
    public int frequencyRank;
    /**
     * details is neither written to nor read from the Parcel, so a copy rebuilt by CREATOR has it
     * null.
     */
    public HashMap<String, String> details = null;

    public Accesspoint() {}

    /**
     * Any non-zero byte reads back as true for hidden and connected. A new field must go at the
     * same position here and in writeToParcel, or every later field is read from the wrong slot.
     */
    Accesspoint(Parcel in) {
        networkCount = in.readInt();
        bandwidth = in.readInt();
        sessionId = in.readInt();
        ssid = in.readString();
        macAddress = in.readString();
        securityType = in.readString();
        hidden = in.readByte() != 0;
        identifier = in.readString();
        location = in.readParcelable(Location.class.getClassLoader());
        displayName = in.readString();
        saved = in.readInt();
        password = in.readString();
        frequency = in.readInt();
        connected = in.readByte() != 0;
        quality = in.readInt();
        channel = in.readInt();
        vendor = in.readString();
        priority = in.readInt();
        state = in.readString();
        scanCount = in.readInt();
        connectedCount = in.readInt();
        networkMode = in.readInt();
        rssi = in.readInt();
        distance = in.readFloat();
        frequencyRank = in.readInt();
    }

    public static final Creator<Accesspoint> CREATOR = new Creator<Accesspoint>() {
        @Override
        public Accesspoint createFromParcel(Parcel in) {
            return new Accesspoint(in);
        }

        @Override
        public Accesspoint[] newArray(int size) {
            return new Accesspoint[size];
        }
    };

    public boolean isOpen() {
        // Only the exact string "0" counts as open and only "1" as secured, so null or any other
        // value makes both isOpen and isSecured false.
        return (securityType != null && securityType.equals("0"));
    }

    public boolean isSecured() {
        return (securityType != null && securityType.equals("1"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(networkCount);
        dest.writeInt(bandwidth);
        dest.writeInt(sessionId);
        dest.writeString(ssid);
        dest.writeString(macAddress);
        dest.writeString(securityType);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(identifier);
        dest.writeParcelable(location, flags);
        dest.writeString(displayName);
        dest.writeInt(saved);
        dest.writeString(password);
        dest.writeInt(frequency);
        dest.writeByte((byte) (connected ? 1 : 0));        
        dest.writeInt(quality);
        dest.writeInt(channel);
        dest.writeString(vendor);
        dest.writeInt(priority);
        dest.writeString(state);
        dest.writeInt(scanCount);
        dest.writeInt(connectedCount);
        dest.writeInt(networkMode);
        dest.writeInt(rssi);
        dest.writeFloat(distance);
        dest.writeInt(frequencyRank);
    }

    public int getQualityStringResId() {
        // Quality of 4 or more gives the excellent label, so quality 7 does too; 3, 2 and 1 give
        // good, fair and poor; 0 or any negative value gives the no-quality label.
        if (quality >= 4) {
            return R.string.quality_exc;
        } else if (quality == 3) {
            return R.string.quality_good;
        } else if (quality == 2) {
            return R.string.quality_fair;
        } else if (quality == 1) {
            return R.string.quality_poor;
        } else {
            return R.string.ap_network_qos_none;
        }
    }

    public static ArrayList<Accesspoint> deduplicate(List<Accesspoint> accesspoints) {
        Map<String, Accesspoint> unique = new HashMap<>();
        for (int i = 0; i < accesspoints.size(); i++) {
            Accesspoint apInfo = accesspoints.get(i);
            // The same MAC seen with two security types stays as two entries, and a null
            // securityType is joined as the text "null".
            String key = apInfo.securityType + apInfo.macAddress;
            if (unique.containsKey(key)) {
                // A repeat whose identifier is longer than one character replaces the stored entry
                // outright, with its ssid cleared, and drops anything merged into the earlier one.
                if (apInfo.identifier != null && apInfo.identifier.length() > 1) {
                    apInfo.ssid = "";
                    unique.put(key, apInfo);
                    continue;
                }

                // Otherwise the stored entry absorbs the repeat: its ssid is cleared and quality,
                // rssi and bandwidth each keep the larger value, so rssi -70 then -55 leaves -55.
                // saved can only move to 1 here.
                Accesspoint oldAPInfo = unique.get(key);
                oldAPInfo.ssid = "";
                if (oldAPInfo.quality < apInfo.quality) {
                    oldAPInfo.quality = apInfo.quality;
                }
                if (oldAPInfo.rssi < apInfo.rssi) {
                    oldAPInfo.rssi = apInfo.rssi;
                }
                if (oldAPInfo.bandwidth < apInfo.bandwidth) {
                    oldAPInfo.bandwidth = apInfo.bandwidth;
                }
                if (apInfo.saved == 1) {
                    oldAPInfo.saved = apInfo.saved;
                }

            } else {
                unique.put(key, apInfo);
            }
        }
        // Output follows HashMap order rather than input order; an empty input gives an empty
        // list.
        return new ArrayList<>(unique.values());
    }

    public Accesspoint resolve(Context context) {
        return this;
    }
}
