// Stand-in for the Umeng analytics SDK (served by no registry reached here): it logs the session's start and end
// under the tag "MobclickAgent" instead of reporting them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static final String TAG = "MobclickAgent";

    /**
     * Each call adds exactly one info line, which is how the tests count session starts and ends;
     * the real SDK records the session instead.
     */
    public static void onResume(Context context) {
        Log.i(TAG, "session start: " + context.getPackageName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "session end: " + context.getPackageName());
    }
}
