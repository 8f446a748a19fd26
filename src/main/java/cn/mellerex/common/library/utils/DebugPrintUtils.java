/*
 * Holds one lazily created instance, made on the first getInstance call and returned afterward;
 * the constructor is private.
 */
package cn.mellerex.common.library.utils;

public class DebugPrintUtils {
    private static DebugPrintUtils instance = null;

    private DebugPrintUtils() {

    }

    public static DebugPrintUtils getInstance() {
        if (instance == null) {
            instance = new DebugPrintUtils();
        }
        return instance;
    }

    public void printOut(String tag, String msg) {
    }
}
