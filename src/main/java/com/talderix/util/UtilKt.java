package com.talderix.util;

import androidx.annotation.Keep;

import m3.i_2;
import m3.k_2;

public final class UtilKt {

    @Keep
    public static final String toCamelCase(String str) {
        // Each underscore followed by a lowercase letter is upper-cased first, so "foo_bar"
        // becomes "foo_Bar" before underscores are dropped.
        String str2 = new i_2("_[a-z]").d(str, UpperCaseMatch.INSTANCE);
        // The first character is then lowered, so "Foo_bar" ends as "fooBar".
        return new i_2("^.").d(k_2.l(str2, "_", "", false, 4, null), LowerCaseFirst.INSTANCE);
    }

    @Keep
    public static final String toSnakeCase(String str) {
        // "fooBar" becomes "foo_bar"; a leading capital gets no underscore, so "FooBar" also
        // becomes "foo_bar".
        return new i_2("[A-Z]").d(str, SnakeCaseMatch.INSTANCE);
    }

    @Keep
    public static final String toUpperCamelCase(String str) {
        String str2 = new i_2("_[a-z]").d(str, UpperUnderscoreMatch.INSTANCE);
        // Same steps as toCamelCase but the first character is raised: "foo_bar" becomes "FooBar".
        return new i_2("^.").d(k_2.l(str2, "_", "", false, 4, null), UpperCaseFirst.INSTANCE);
    }
}
