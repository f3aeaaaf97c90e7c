/*
 * Forwards activity resume and pause to MobclickAgent's session tracking with the stored Context,
 * so setContext must be called before either.
 */
package com.lanrodex.comm;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class GameUmeng {
    private static Context mContext = null;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static void onResume() {
        MobclickAgent.onResume(mContext);
    }

    public static void onPause() {
        MobclickAgent.onPause(mContext);
    }
}
