package com.talderix.util;

import d3.l_2;

import e3.m_2;

import java.util.Locale;

import m3.g_2;

// Lower-cases the match and prefixes it with "_" unless it starts the string.
final class SnakeCaseMatch extends m_2 implements l_2 {
    public static final SnakeCaseMatch INSTANCE = new SnakeCaseMatch();

    SnakeCaseMatch() {
        super(1);
    }

    public final CharSequence transform(g_2 it) {
        String str;
        String value = it.getValue();
        // Example: "FooBar" yields "foo_bar", not "_foo_bar".
        if (it.a().d() == 0) {
            // Locale.ROOT keeps the result the same on every device locale.
            str = value.toLowerCase(Locale.ROOT);
        } else {
            String lowerCase = value.toLowerCase(Locale.ROOT);
            str = "_" + lowerCase;
        }
        return str;
    }

    @Override
    public Object n(Object o) {
        // Any argument that is not a g_2 throws ClassCastException.
        return transform((g_2) o);
    }
}
