// Small stand-in for the AndroidUtilCode library's EncryptUtils (com.blankj:utilcode; the app names it k_2).
package com.blankj.utilcode.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class k_2 {

    private k_2() {
    }

    /** encryptMD5: the MD5 digest of the data. */
    public static byte[] a(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
