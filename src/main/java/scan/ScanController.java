package scan;

import ble.BleBluetooth;

/**
 * 扫描到设备后是否允许自动连接
 */
public class ScanController {

    private static final ScanController INSTANCE = new ScanController();

    private volatile boolean scanEnabled = true;

    public static ScanController getInstance() {
        return INSTANCE;
    }

    public void setScanEnabled(boolean enabled) {
        scanEnabled = enabled;
    }

    /**
     * Auto-connect is also held back while reconnecting is off, so a manual disconnect is not
     * undone by the next scan.
     */
    public boolean isScanAllowed() {
        return scanEnabled && BleBluetooth.getInstance().isReconnectEnabled();
    }
}
