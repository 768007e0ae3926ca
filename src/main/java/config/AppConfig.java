package config;

import ble.BleBluetooth;

/**
 * Process-wide flags that live only as long as the process.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Set after the user picks a new language and the app restarts its screens: the same flag as
     * BleBluetooth's restarting, so that the old main screen's onDestroy keeps the service.
     */
    public void setLanguageChanged(boolean languageChanged) {
        BleBluetooth.getInstance().setRestarting(languageChanged);
    }
}
