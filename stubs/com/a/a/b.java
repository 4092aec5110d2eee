// Stand-in for the analytics agent, which is not to be had here: it writes each event, pause and
// resume that the app reports to the Android log under the tag "Analytics".
package com.a.a;

import android.content.Context;
import android.util.Log;

public class b {
    public static final String TAG = "Analytics";

    public static void a(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void a(Context context) {
        Log.i(TAG, "pause");
    }

    public static void b(Context context) {
        Log.i(TAG, "resume");
    }
}
