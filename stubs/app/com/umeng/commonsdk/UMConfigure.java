// Small stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk). Analytics is not rebuilt, so init
// only accepts the call.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
