package config;

/**
 * Process-wide flags that live only as long as the process.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    // Set after the user picks a new language and the app restarts its screens.
    private boolean languageChanged;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public void setLanguageChanged(boolean languageChanged) {
        this.languageChanged = languageChanged;
    }
}
