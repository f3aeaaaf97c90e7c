// Stand-in for the Cocos2d-x engine's JavaScript bridge (no JavaScript engine here): evalString writes the script
// to the log under the tag "Cocos2dxJavascriptJavaBridge", where a run or a test sees what reached the engine.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    /**
     * Only logs at info level and runs nothing, whereas the engine's evalString is a native method
     * that executes the script.
     */
    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
