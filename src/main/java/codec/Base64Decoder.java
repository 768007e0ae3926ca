package codec;

import org.apache.commons.net.util.Base64;

/**
 * Base64 text (line breaks allowed) to bytes.
 */
public class Base64Decoder {
    public byte[] decode(String text) {
        return Base64.decodeBase64(text);
    }
}
