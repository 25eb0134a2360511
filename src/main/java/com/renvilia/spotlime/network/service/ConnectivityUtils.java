/*
 * Static network helpers built on ConnectivityManager and WifiManager. Connection checks query the
 * Wi-Fi and mobile network types separately and combine them. A null context gives false for the
 * checks and null for the string results. Nearby networks flow through a pipeline: scan results
 * are sorted by signal, reduced to one per SSID, URL-encoded and joined into a comma-separated
 * string. That pipeline runs only while Wi-Fi is connected.
 */
package com.renvilia.spotlime.network.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConnectivityUtils {
    
    public static boolean isConnected(Context context) {
        boolean isConnected = false;
        
        boolean isWifi = isWifiConnected(context);
        boolean isMobile = isMobileConnected(context);
        
        // Only Wi-Fi and mobile types are checked, so a connection over any other network type
        // reports false.
        isConnected = isWifi || isMobile;
        
        return isConnected;
    }

    public static boolean isOnWifi(Context context) {
        return isWifiConnected(context);
    }

    private static boolean isWifiConnected(Context context) {
        boolean isConnected = false;

        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo gives null when the device has no network of that type, which counts
            // as not connected.
            NetworkInfo wifiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            
            isConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
        }
        
        return isConnected;
    }

    private static boolean isMobileConnected(Context context) {
        boolean isConnected = false;
        
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            
            isConnected = mobileNetworkInfo != null && mobileNetworkInfo.isConnected();
        }
        
        return isConnected;
    }

    /**
     * Returns the SSID only when Wi-Fi is enabled and the supplicant state maps to CONNECTED or
     * OBTAINING_IPADDR, and null in every other case.
     */
    public static String getWifiSsid(Context context) {
        String ssid = null;

        if (context != null) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null) {
                    final NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
                    if ((state == NetworkInfo.DetailedState.CONNECTED) || (state == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                        ssid = connectionInfo.getSSID();
                    }
                }
            }
        }

        return ssid;
    }

    private static List<ScanResult> getScanResults(Context context) {
        List<ScanResult> results = null;

        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // The list returned here is sorted in place by the caller.
                results = wifiManager.getScanResults();
            }
        }

        return results;
    }

    private static List<ScanResult> getSortedScanResults(Context context) {
        List<ScanResult> results = getScanResults(context);

        if (results != null) {
            // The comparator is typed on Object and casts each element to ScanResult before
            // comparing levels.
            Collections.sort(results, new Comparator<Object>(){
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareLevels((ScanResult)lhs, (ScanResult)rhs);
                }

                public int compareLevels(ScanResult scanA, ScanResult scanB) {
                    // Sorts descending by level, strongest signal first. For example, levels -70 and
                    // -40 sort as -40, -70.
                    return scanA.level > scanB.level ? -1 : scanA.level == scanB.level ? 0 : 1;
                }
            });
        }

        return results;
    }

    private static List<ScanResult> getUniqueScanResults(Context context) {
        List<ScanResult> results = getSortedScanResults(context);
        List<ScanResult> uniqueResults = null;

        // A null or empty scan list gives null, not an empty list.
        if ((results != null) && (results.size() > 0)) {
            final int size = results.size();

            final List<String> uniqueSet = new ArrayList<>();
            uniqueResults = new ArrayList<>();

            // Because the list is descending, the entry kept for each repeated SSID is its
            // strongest-signal one. Each contains check is a linear search.
            for (int i = 0; i < size; ++i) {
                final ScanResult result = results.get(i);
                final String ssid = result.SSID;
                // SSIDs are matched with equals, so the first occurrence of a name wins.
                if (!uniqueSet.contains(ssid)) {
                    uniqueSet.add(ssid);
                    uniqueResults.add(result);
                }
            }
        }

        return uniqueResults;
    }

    public static String getNearbySsids(Context context) {
        String nearbySsids = null;

        List<String> encodedSsids = getEncodedSsids(context);

        // A null or empty encoded list leaves the result null.
        if ((encodedSsids != null)  && (encodedSsids.size() > 0)) {

            // At most 30 SSIDs are joined. For example, 45 encoded names give the first 30, which
            // are the strongest. No names gives null, never "".
            final int size = encodedSsids.size() < 30 ? encodedSsids.size() : 30;
            nearbySsids = "";

            for (int i = 0; i < size; ++i) {
                final String ssid = encodedSsids.get(i);
                nearbySsids += ssid;

                // Adds a comma after every entry but the last. For example, three names a, b, c
                // give "a,b,c", and a single name gets no comma.
                if ((size > 1) && (i < (size - 1))) {
                    nearbySsids += ",";
                }
            }
        }

        return nearbySsids;
    }
    
    private static List<String> getEncodedSsids(Context context) {
        List<String> encodedSsids = null;

        // Scan results are used only while connected to Wi-Fi. Otherwise the method returns null
        // and so does getNearbySsids.
        if ((context != null) && isWifiConnected(context)) {
            List<ScanResult> uniqueResults = getUniqueScanResults(context);

            if ((uniqueResults != null) && (uniqueResults.size() > 0)) {

                final int size = uniqueResults.size();
                encodedSsids = new ArrayList<>();

                for (int i = 0; i < size; ++i) {
                    final ScanResult result = uniqueResults.get(i);
                    String encodedSsid = result.SSID;
                    try {
                        // URL-encoding turns a comma inside a name into %2C, so it cannot clash
                        // with the separator. A space becomes "+", for example "My Net" becomes
                        // "My+Net".
                        encodedSsid = URLEncoder.encode(encodedSsid, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // If encoding fails, the raw SSID is added unchanged.
                        ThrowableExtension.printStackTrace(e);
                    }
                    encodedSsids.add(encodedSsid);
                }
            }
        }

        return encodedSsids;
    }
}
