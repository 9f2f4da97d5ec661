// Stand-in for Umeng's com.umeng.common.Log (not served by any registry): writes to android.util.Log.
package com.umeng.common;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
