/*
 * Keeps one static Context for the class; each setContext call replaces the last.
 */
package com.lanrodex.comm;

import android.content.Context;

public class GameNative {
    private static Context mContext = null;

    public static void setContext(Context context) {
        mContext = context;
    }
}
