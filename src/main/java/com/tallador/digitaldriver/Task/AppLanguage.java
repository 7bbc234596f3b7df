/*
 * Maps a stored or given language code to one of two short codes, English or Bengali, read from
 * string resources. It then applies that code as a locale, lowercased, through changeLanguage for
 * an Activity or changeLanguageContext for a plain Context.
 */
package com.tallador.digitaldriver.Task;

import android.app.Activity;
import android.content.Context;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;

public class AppLanguage {
    /**
     * Returns the English short code when nothing is stored or the value is "null", and the
     * Bengali or English short code when the stored value matches one. Any other value yields the
     * literal "EN"; for example, a stored "FR" gives "EN".
     */
    public static String GetLanguage(Context context) {
        // The Singleton is first set up with the context, so that the no-argument instance() call
        // on the next line has one.
        Singleton.instance(context);
        String s = Singleton.instance().fetchValueString("language");
        // The text "null" is treated the same as a missing value.
        if (s == null || s.equals("null")) {
            return context.getString(R.string.Change_language_english_short);
        } else {
            if (s.equals(context.getString(R.string.Change_language_bengali_short))) {
                return context.getString(R.string.Change_language_bengali_short);
            } else {
                if (s.equals(context.getString(R.string.Change_language_english_short))) {
                    return context.getString(R.string.Change_language_english_short);
                } else {
                    return "EN";
                }
            }
        }
    }

    /**
     * A code that matches neither short code leaves the locale unchanged, because no branch calls
     * setLocale.
     */
    public static void SetLanguage(Activity activity, Context context, String myLang) {
        if (myLang == null || myLang.equals("null")) {
            changeLanguage.setLocale(activity, context.getString(R.string.Change_language_english_short).toLowerCase()); // For English
        } else {
            if (myLang.equals(context.getString(R.string.Change_language_bengali_short))) {
                changeLanguage.setLocale(activity, context.getString(R.string.Change_language_bengali_short).toLowerCase()); // For Bengali
            } else {
                if (myLang.equals(context.getString(R.string.Change_language_english_short))) {
                    changeLanguage.setLocale(activity, context.getString(R.string.Change_language_english_short).toLowerCase()); // For English
                }
            }
        }
    }

    /**
     * Uses the same mapping as SetLanguage but takes only a Context, and reads the resource
     * strings from it.
     */
    public static void SetLanguageContext(Context activity, String myLang) {
        if (myLang == null || myLang.equals("null")) {
            changeLanguageContext.setLocaleContext(activity, activity.getString(R.string.Change_language_english_short).toLowerCase()); // For English
        } else {
            if (myLang.equals(activity.getString(R.string.Change_language_bengali_short))) {
                changeLanguageContext.setLocaleContext(activity, activity.getString(R.string.Change_language_bengali_short).toLowerCase()); // For Bengali
            } else {
                if (myLang.equals(activity.getString(R.string.Change_language_english_short))) {
                    changeLanguageContext.setLocaleContext(activity, activity.getString(R.string.Change_language_english_short).toLowerCase()); // For English
                }
            }
        }
    }
}
