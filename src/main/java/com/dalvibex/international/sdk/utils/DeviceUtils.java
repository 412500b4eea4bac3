/*
 * Reads device identifiers: maker and model from Build, the telephony device id, a MAC address and
 * the Android ID. The telephony and MAC lookups return "" when they fail instead of throwing.
 * getRandomId instead falls back to a new UUID.
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns "" when there is no telephony service, when the permission is missing
     * (SecurityException) or when the id is null.
     */
    public static String getIMei() {
        TelephonyManager tm = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
            return "";
        try {
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    // Hardware address of wlan0, else of the interface carrying an address.
    public static String getMac() {
        try {
            // getByName returns null when there is no wlan0, and format turns that into "", which
            // leads to the interface scan.
            String mac = format(NetworkInterface.getByName("wlan0"));
            return mac.isEmpty() ? getMacAddressFromIp() : mac;
        } catch (SocketException e) {
            return "";
        }
    }

    public static String getMacAddressFromIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Skips loopback interfaces and those with no IP address; the first remaining
                // interface with a hardware address wins, in enumeration order.
                if (ni.isLoopback() || !ni.getInetAddresses().hasMoreElements())
                    continue;
                String mac = format(ni);
                if (!mac.isEmpty())
                    return mac;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String format(NetworkInterface ni) throws SocketException {
        byte[] b = ni == null ? null : ni.getHardwareAddress();
        if (b == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", x));
        return sb.toString();
    }

    public static String getRandomId() {
        String id = Settings.Secure.getString(AppUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back when ANDROID_ID is null or empty. The UUID is new on each call and is not
        // stored, so repeated calls return different values.
        return TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }
}
