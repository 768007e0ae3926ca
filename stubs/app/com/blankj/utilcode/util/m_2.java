// Small stand-in for the AndroidUtilCode library's FileUtils (com.blankj:utilcode; the app names it m_2).
package com.blankj.utilcode.util;

import java.io.File;
import java.io.IOException;

public final class m_2 {

    private m_2() {
    }

    /** createFileByDeleteOldFile: deletes an old file, creates the parent directories and a new empty file. */
    public static boolean a(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists() && !file.delete()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
