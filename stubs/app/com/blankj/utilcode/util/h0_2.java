// Small stand-in for the AndroidUtilCode library's UriUtils (com.blankj:utilcode; the app names it h0_2).
package com.blankj.utilcode.util;

import android.net.Uri;

import java.io.File;

public final class h0_2 {

    private h0_2() {
    }

    /** file2Uri */
    public static Uri b(File file) {
        return file == null ? null : Uri.fromFile(file);
    }
}
