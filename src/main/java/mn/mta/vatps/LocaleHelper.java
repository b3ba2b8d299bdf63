package mn.mta.vatps;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {

    private static final String LANGUAGE_PREF = "languagePref";

    /**
     * The saved language, "" when none was chosen.
     */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE).getString(LANGUAGE_PREF, "");
    }

    /**
     * Applies the saved language when one was chosen ("" is English); with none, the device's stays.
     */
    public static void applySaved(Context context) {
        if (context.getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE).contains(LANGUAGE_PREF)) setLocale(context, getLanguage(context));
    }

    /**
     * Saves the language and applies it to the context's resources, so views built afterwards
     * use it.
     */
    public static void setLocale(Context context, String language) {
        context.getSharedPreferences("com.app.ebarimt", Context.MODE_PRIVATE).edit().putString(LANGUAGE_PREF, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
