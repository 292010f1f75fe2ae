/*
 * Function object that maps a regex match to its lower-cased text; UtilKt passes the shared
 * INSTANCE to Regex.replace so the first character becomes lower case.
 */
package com.talderix.util;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import java.util.Locale;

import kotlin.text.MatchResult;

// Lower-cases the matched text.
final class LowerCaseFirst extends Lambda implements Function1 {
    public static final LowerCaseFirst INSTANCE = new LowerCaseFirst();

    LowerCaseFirst() {
        super(1);
    }

    public final CharSequence transform(MatchResult it) {
        String value = it.getValue();
        // Locale.ROOT keeps the result independent of the device's default locale.
        String lowerCase = value.toLowerCase(Locale.ROOT);
        return lowerCase;
    }

    @Override
    public Object invoke(Object o) {
        // Any argument that is not a MatchResult throws ClassCastException.
        return transform((MatchResult) o);
    }
}
