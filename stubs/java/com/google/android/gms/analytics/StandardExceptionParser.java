// Stand-in for Google Play services analytics StandardExceptionParser: describes an exception by its class,
// message and thread.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser implements ExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        return throwable + " (@" + threadName + ")";
    }
}
