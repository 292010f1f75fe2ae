/*
 * Lists the supported interface languages with their codes and text direction; only Arabic is
 * right to left. fromCode matches a code exactly and falls back to English, and toLocale splits
 * region codes such as "zh_TW" into language "zh" and country "TW".
 */
package app.gltext;

import java.util.Locale;

public enum Language {
	ar("ar", true),
	de("de", false),
	en("en", false),
	es("es", false),
	fr("fr", false),
	hi("hi", false),
	hu("hu", false),
	in("in", false),
	it("it", false),
	ja("ja", false),
	ko("ko", false),
	ms("ms", false),
	nl("nl", false),
	pt("pt", false),
	ru("ru", false),
	tr("tr", false),
	zh_CN("zh_CN", false),
	zh_TW("zh_TW", false);

	public final String code;
	public final boolean rightToLeft;

	private static final Language DEFAULT = en;
	

	private Language(String code, boolean rightToLeft) {
		this.code = code;
		this.rightToLeft = rightToLeft;
	}
	
	public static Language fromCode(String code) {
		Language[] languages = values();
		for(Language language : languages) {
			if(language.code.equals(code)) {
				return language;
			}
		}
		// Also reached for a null or unknown code, since equals then returns false.
		return DEFAULT;
	}

	public Locale toLocale() {
		if (code.length() <= 2) {
			return new Locale(code);
		} else {
			return new Locale(code.substring(0, 2), code.substring(3, 5));
		}
	}
	
	@Override
	public String toString() {
		return code;
	}
}
