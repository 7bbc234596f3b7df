package com.tallador.digitaldriver.Task;

import android.app.Activity;

/**
 * Applies a language ("en" or "bn") to an activity: the default Locale and its resources'
 * configuration.
 */
public class changeLanguage {
    public static void setLocale(Activity activity, String lang) {
        changeLanguageContext.setLocaleContext(activity, lang);
    }
}
