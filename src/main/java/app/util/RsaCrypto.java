package app.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.net.util.Base64;

/**
 * Encrypts text with an X.509 Base64 public key and returns the Base64 of the concatenated RSA
 * blocks, or null when the key can't be read or a block can't be encrypted.
 */
public class RsaCrypto {

    //[base64]用公钥加密，再用base64编码
    public static String encryptRsa(String plainText, String publicKeyString) {
        ByteArrayOutputStream outputStream = null;
        try {
            byte[] keyBytes = org.apache.commons.net.util.Base64.decodeBase64(publicKeyString);
            //公钥加密串列化
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            //获取密钥工厂
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            byte[] bytes = plainText.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            int offset = 0;
            byte[] encryptedBlock;
            outputStream = new ByteArrayOutputStream();
            // 245 is the PKCS#1 v1.5 plaintext limit for a 2048-bit RSA key: a 256-byte modulus
            // minus 11 bytes of padding. Each chunk becomes one ciphertext block, so a 300-byte
            // text yields 2 blocks.
            int maxEncryptBlock = 245;
            while (bytes.length - offset > 0) {
                if (bytes.length - offset > maxEncryptBlock) {
                    // Each doFinal completes one block and resets the cipher, so the same instance
                    // encrypts the next chunk.
                    encryptedBlock = cipher.doFinal(bytes, offset, maxEncryptBlock);
                } else {
                    encryptedBlock = cipher.doFinal(bytes, offset, bytes.length - offset);
                }
                outputStream.write(encryptedBlock, 0, encryptedBlock.length);
                offset += maxEncryptBlock;
            }
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encodeBase64String(outputStream.toByteArray());
    }
}
