// Small stand-in for the Umeng analytics SDK's AnalyticsConfig (com.umeng.analytics): a fixed channel name.
package com.umeng.analytics;

import android.content.Context;

public final class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static String getChannel(Context context) {
        return "default";
    }
}
