package com.talderix.util;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import java.util.Locale;

import kotlin.text.MatchResult;

// Lower-cases the match and prefixes it with "_" unless it starts the string.
final class SnakeCaseMatch extends Lambda implements Function1 {
    public static final SnakeCaseMatch INSTANCE = new SnakeCaseMatch();

    SnakeCaseMatch() {
        super(1);
    }

    public final CharSequence transform(MatchResult it) {
        String str;
        String value = it.getValue();
        // Example: "FooBar" yields "foo_bar", not "_foo_bar".
        if (it.getRange().getFirst() == 0) {
            // Locale.ROOT keeps the result the same on every device locale.
            str = value.toLowerCase(Locale.ROOT);
        } else {
            String lowerCase = value.toLowerCase(Locale.ROOT);
            str = "_" + lowerCase;
        }
        return str;
    }

    @Override
    public Object invoke(Object o) {
        // Any argument that is not a MatchResult throws ClassCastException.
        return transform((MatchResult) o);
    }
}
