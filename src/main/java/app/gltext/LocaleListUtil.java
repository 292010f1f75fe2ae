/*
 * Wraps a Locale array in an Android LocaleList, available from API 24.
 */
package app.gltext;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListUtil {

	public static LocaleList create(Locale[] locales) {
		return new LocaleList(locales);
	}
}
