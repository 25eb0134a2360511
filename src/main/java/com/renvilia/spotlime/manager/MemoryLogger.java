/*
 * Logs native heap figures and Java runtime memory figures in megabytes under one log tag, and
 * returns the native heap figures as a three-line string. Byte counts are divided by 1048576 to
 * give megabytes.
 */
package com.renvilia.spotlime.manager;

import android.os.Debug;
import android.util.Log;

import java.text.DecimalFormat;

public class MemoryLogger {
    public static String logMemoryUsage(Class theClass) {
        String result = null;
        // Floating-point division keeps fractions: 3,145,728 bytes becomes 3.0.
        Double allocatedMb = (Double) (double) (Debug.getNativeHeapAllocatedSize() / 1048576.0);
        Double availableMb = (Double) (double) (Debug.getNativeHeapSize() / 1048576.0);
        Double freeMb = (Double) (double) (Debug.getNativeHeapFreeSize() / 1048576.0);
        result = String.format("allocated %s\n available %s\n free %s", Double.toString(allocatedMb), Double.toString(availableMb), Double.toString(freeMb));

        // Pins the logged values to exactly two decimals; the returned string does not use this
        // format.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.d("MemoryUsageManager", "debug. =================================");
        Log.d("MemoryUsageManager", "debug.heap native: allocated " + df.format(allocatedMb) + "MB of " + df.format(availableMb) + "MB (" + df.format(freeMb) + "MB free) in ["+theClass.getName().replaceAll("com.myapp.android.","") +"]");
        // Here the byte counts are divided as longs before conversion, so fractions are dropped:
        // 1,572,864 bytes logs as 1.00.
        Log.d("MemoryUsageManager", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) +"MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");

        return result;
    }
}
