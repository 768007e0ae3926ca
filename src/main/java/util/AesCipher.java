package util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/NoPadding of the packets on the data characteristic. Every 16-byte block stands alone.
 */
public class AesCipher {

    private static final byte[] KEY = "dc-bm2-aes-key01".getBytes(StandardCharsets.US_ASCII);

    /**
     * The input must be a multiple of 16 bytes.
     */
    public static byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    /**
     * The input is padded with zeros to a multiple of 16 bytes.
     */
    public static byte[] encrypt(byte[] data) {
        int len = Math.max(16, (data.length + 15) / 16 * 16);
        byte[] padded = new byte[len];
        System.arraycopy(data, 0, padded, 0, data.length);
        return run(Cipher.ENCRYPT_MODE, padded);
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
