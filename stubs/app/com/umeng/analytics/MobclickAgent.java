// Small stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics). Analytics is a remote service
// that is not rebuilt, so the calls are accepted and nothing is sent.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
