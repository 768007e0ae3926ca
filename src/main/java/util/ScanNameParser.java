package util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

/**
 * 获取扫描到的蓝牙名称:设备名称,没有时取广播包里的本地名称
 */
public class ScanNameParser {

    private static final int SHORT_LOCAL_NAME = 0x08;
    private static final int COMPLETE_LOCAL_NAME = 0x09;

    /**
     * Returns the device name, else the complete (0x09) or shortened (0x08) local name of the
     * advertising record, else null.
     */
    public static String parse(String deviceName, byte[] scanRecord) {
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        }
        if (scanRecord == null) {
            return null;
        }
        String shortName = null;
        int pos = 0;
        // The record is a list of [length][type][data], length counting the type byte.
        while (pos < scanRecord.length) {
            int len = scanRecord[pos] & 0xff;
            if (len == 0 || pos + 1 + len > scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xff;
            String name = new String(scanRecord, pos + 2, len - 1, StandardCharsets.UTF_8);
            if (type == COMPLETE_LOCAL_NAME) {
                return name;
            }
            if (type == SHORT_LOCAL_NAME) {
                shortName = name;
            }
            pos += len + 1;
        }
        return shortName;
    }
}
