// Stand-in for the wedjat (io.cloudins) usage-analytics agent: no analytics service is at hand, so the
// page, event and user reports are dropped.
package io.cloudins.wedjat;

import android.content.Context;

public class UmsAgent {

    private UmsAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onFragmentResume(Context context, String pageName) {
    }

    public static void onPause(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
    }

    public static void bindUserIdentifier(Context context, String userId) {
    }

    public static void postClientLoginData() {
    }

    public static void postTags(Context context, String tags) {
    }
}
