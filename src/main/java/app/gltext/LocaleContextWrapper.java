/*
 * Builds a context whose resources use a chosen locale, and switches the app's layout direction
 * flag to match that locale before returning.
 */
package app.gltext;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static LocaleContextWrapper wrap(Context context, Locale newLocale) {
        // The panels mirror themselves for a right-to-left language.
        LayoutDirection.ltrLayout = Language.fromCode(newLocale.getLanguage()).rightToLeft;

        Configuration configuration = context.getResources().getConfiguration();

        // On N and later, the locale is also set as a one-entry locale list, both as the default
        // list and on the configuration; the older branch only uses the single-locale setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale);
            LocaleList localeList = LocaleListUtil.create(new Locale[]{newLocale});
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);

            context = context.createConfigurationContext(configuration);
        } else {
            configuration.setLocale(newLocale);
            context = context.createConfigurationContext(configuration);
        }

        return new LocaleContextWrapper(context);
    }
}
