// Stand-in for Firebase crash reporting, a service that is not rebuilt here: it only logs the report.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "report", throwable);
    }
}
