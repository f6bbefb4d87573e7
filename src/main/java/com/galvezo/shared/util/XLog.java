package com.galvezo.shared.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log that tags each line with the calling class and method, so a
 * call without a message logs where it was made.
 */
public class XLog {

    private static final String TAG = "Galvezo";

    public static void d() {
        Log.d(TAG, caller());
    }

    public static void d(Object msg) {
        Log.d(TAG, caller() + ": " + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, caller() + ": " + msg);
    }

    public static void v() {
        Log.v(TAG, caller());
    }

    public static void v(String msg) {
        Log.v(TAG, caller() + ": " + msg);
    }

    public static void i(String msg) {
        Log.i(TAG, caller() + ": " + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, caller() + ": " + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, caller() + ": " + msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, caller() + ": " + msg, tr);
    }

    private static String caller() {
        // [0] getStackTrace, [1] caller(), [2] the XLog method, [3] its caller
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // When the stack is this short there is no caller frame, so the line is logged without a
        // location.
        if (stack.length < 4) {
            return "";
        }
        // Index 3 is right only while every public method calls caller() directly. One more
        // wrapper layer would log an XLog method instead.
        String cls = stack[3].getClassName();
        // Only the simple class name is kept: a.b.Main with method run gives Main.run. A nested
        // class keeps its $ part.
        return cls.substring(cls.lastIndexOf('.') + 1) + "." + stack[3].getMethodName();
    }
}
