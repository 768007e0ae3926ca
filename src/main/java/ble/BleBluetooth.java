package ble;

/**
 * 蓝牙自动重连状态(全局):手动断开前关闭,新的连接成功后重新打开
 */
public class BleBluetooth {

    private static final BleBluetooth INSTANCE = new BleBluetooth();

    private volatile boolean reconnectEnabled = true;
    private volatile boolean restarting;

    public static BleBluetooth getInstance() {
        return INSTANCE;
    }

    /**
     * While enabled, a link that drops without being asked to is reconnected to the same MAC
     * (BleConnection), and the service's scan may connect on its own (ScanController).
     */
    public void setReconnectEnabled(boolean enabled) {
        reconnectEnabled = enabled;
    }

    public boolean isReconnectEnabled() {
        return reconnectEnabled;
    }

    /**
     * Set while the main screen is being restarted, so that its onDestroy keeps the service.
     */
    public boolean isRestarting() {
        return restarting;
    }

    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }
}
