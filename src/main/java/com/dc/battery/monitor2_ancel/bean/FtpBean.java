/*
 * Response holder for FTP connection data: FtpBean carries the code, method and message fields
 * with plain getters and setters, and its DataBean holds the FTP settings. Host, user name and
 * password are kept as received and decrypted on every getter call. The text is Base64-decoded,
 * decrypted with AES in CBC mode with PKCS5 padding using a fixed key and IV, and turned into a
 * String. Directory, MAC, remarks and status come back as stored.
 */
package com.dc.battery.monitor2_ancel.bean;

import codec.Base64Decoder;

import com.blankj.utilcode.util.StringUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FtpBean {

    private int code;
    private DataBean data;
    private String method;
    private String msg;
    private String msgcode;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMethod() {
        return method;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgcode() {
        return msgcode;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgcode(String msgcode) {
        this.msgcode = msgcode;
    }

    public static class DataBean {

        private String ftpDir;
        private String ftpHost;
        private String ftpName;
        private String ftpPwd;
        private String mac;
        private String remarks;
        private String status;

        public String getFtpDir() {
            return ftpDir;
        }

        /**
         * Decryption runs on each call; nothing is cached.
         */
        public String getFtpHost() {
            return aesDecrypt(ftpHost);
        }

        public String getFtpName() {
            return aesDecrypt(ftpName);
        }

        public String getFtpPwd() {
            return aesDecrypt(ftpPwd);
        }

        public String getMac() {
            return mac;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getStatus() {
            return status;
        }

        public void setFtpDir(String ftpDir) {
            this.ftpDir = ftpDir;
        }

        public void setFtpHost(String ftpHost) {
            this.ftpHost = ftpHost;
        }

        public void setFtpName(String ftpName) {
            this.ftpName = ftpName;
        }

        public void setFtpPwd(String ftpPwd) {
            this.ftpPwd = ftpPwd;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Wrapper that swallows every failure, so bad Base64, wrong padding or key length errors
         * yield an empty string, while blank input yields null from the two-argument form.
         */
        private String aesDecrypt(String content) {
            try {
                return aesDecrypt(content, "KEY_PLACEHOLDER");
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * isTrimEmpty treats null, empty and whitespace-only input alike, so a string of spaces
         * returns null without any decoding.
         */
        private String aesDecrypt(String encryptedBase64,String secretKey) throws Exception {
            return StringUtils.isTrimEmpty(encryptedBase64) ? null : aesDecryptByBytes(base64Decode(encryptedBase64),secretKey);
        }

        private String aesDecryptByBytes(byte[] encryptedBytes, String secretKey) throws Exception {
            try{
                // AES-128 needs exactly 16 key bytes; a shorter key leaves the remaining bytes at
                // their initial 0, while a key longer than 16 bytes makes arraycopy throw
                // IndexOutOfBoundsException.
                byte[] keyBytes = new byte[16];
                // getBytes here and new String below use the platform default charset, so
                // non-ASCII keys or plaintext depend on it.
                byte[] secretBytes = secretKey.getBytes();
                System.arraycopy(secretBytes, 0, keyBytes, 0, secretBytes.length);
                SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
                // The IV string must encode to 16 bytes for CBC, or cipher.init throws.
                IvParameterSpec iv = new IvParameterSpec("IV_PLACEHOLDER00".getBytes());
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, iv);

                // doFinal checks and strips the PKCS5 padding; a wrong key usually surfaces here
                // as BadPaddingException.
                return new String(cipher.doFinal(encryptedBytes));
            } catch (Throwable throwable) {
                // Rethrows unchanged, so the caller sees the original exception.
                throw throwable;
            }
        }

        private byte[] base64Decode(String input) {
            // Returns null for blank input, although aesDecrypt already filters that case before
            // calling here.
            return StringUtils.isTrimEmpty(input) ? null : new Base64Decoder().decode(input);

        }
    }
}
