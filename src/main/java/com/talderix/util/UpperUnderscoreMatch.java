/*
 * Function object that upper-cases a regex match; toUpperCamelCase gives it each
 * underscore-plus-letter pair, e.g. "_x" becomes "_X", and the next replace drops the underscore.
 */
package com.talderix.util;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import java.util.Locale;

import kotlin.text.MatchResult;

// Upper-cases the matched text.
final class UpperUnderscoreMatch extends Lambda implements Function1 {
    public static final UpperUnderscoreMatch INSTANCE = new UpperUnderscoreMatch();

    UpperUnderscoreMatch() {
        super(1);
    }

    public final CharSequence transform(MatchResult it) {
        String value = it.getValue();
        // Locale.ROOT means the result does not depend on the default locale.
        String upperCase = value.toUpperCase(Locale.ROOT);
        return upperCase;
    }

    @Override
    public Object invoke(Object o) {
        // Any argument that is not a MatchResult throws ClassCastException.
        return transform((MatchResult) o);
    }
}
