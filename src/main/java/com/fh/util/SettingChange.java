package com.fh.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: mode 0 Chinese, 1 English, 2 German, 3 French (the order of the settings
 * screen's radio buttons). Any other mode gives English.
 */
public class SettingChange {
    private static final Locale[] LOCALES = {Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH, Locale.GERMAN, Locale.FRENCH};

    private final Context context;

    public SettingChange(Context context) {
        this.context = context;
    }

    /** True when the phone's language is Chinese (the system's, not the one chosen in the app). */
    public boolean getCountry() {
        return Resources.getSystem().getConfiguration().locale.getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    /** Switches the context's and the application's resources, so strings come in that language. */
    public void setLanguage(int mode) {
        Locale locale = mode >= 0 && mode < LOCALES.length ? LOCALES[mode] : Locale.ENGLISH;
        Locale.setDefault(locale);
        update(context.getResources(), locale);
        Context app = context.getApplicationContext();
        if (app != null && app != context) {
            update(app.getResources(), locale);
        }
    }

    private static void update(Resources res, Locale locale) {
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
