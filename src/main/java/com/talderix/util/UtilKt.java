/*
 * Converts identifiers between snake_case and camel case through regex replacements.
 */
package com.talderix.util;

import androidx.annotation.Keep;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class UtilKt {

    @Keep
    public static final String toCamelCase(String str) {
        // Example: "foo_bar" becomes "foo_Bar", then all underscores are dropped and the first
        // character is lower-cased, giving "fooBar".
        String str2 = new Regex("_[a-z]").replace(str, UpperCaseMatch.INSTANCE);
        return new Regex("^.").replace(StringsKt.replace(str2, "_", "", false), LowerCaseFirst.INSTANCE);
    }

    @Keep
    public static final String toSnakeCase(String str) {
        // Each capital except one at index 0 gets "_" before it, so "FooBar" gives "foo_bar".
        return new Regex("[A-Z]").replace(str, SnakeCaseMatch.INSTANCE);
    }

    @Keep
    public static final String toUpperCamelCase(String str) {
        String str2 = new Regex("_[a-z]").replace(str, UpperUnderscoreMatch.INSTANCE);
        return new Regex("^.").replace(StringsKt.replace(str2, "_", "", false), UpperCaseFirst.INSTANCE);
    }
}
