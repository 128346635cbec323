package com.fh.util;

import android.content.Context;

/**
 * The app's language.
 */
public class SettingChange {
    private final Context context;

    public SettingChange(Context context) {
        this.context = context;
    }

    public boolean getCountry() {
        return context.getResources().getConfiguration().locale.getLanguage().equals("zh");
    }

    public void setLanguage(int mode) {
    }
}
