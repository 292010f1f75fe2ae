package com.talderix.util;

import d3.l_2;

import e3.m_2;

import java.util.Locale;

import m3.g_2;

// Upper-cases the matched text.
final class UpperCaseFirst extends m_2 implements l_2 {
    public static final UpperCaseFirst INSTANCE = new UpperCaseFirst();

    UpperCaseFirst() {
        super(1);
    }

    public final CharSequence transform(g_2 it) {
        String value = it.getValue();
        // Locale.ROOT keeps the result the same on every device locale, for example with Turkish
        // dotted and dotless i.
        String upperCase = value.toUpperCase(Locale.ROOT);
        return upperCase;
    }

    @Override
    public Object n(Object o) {
        // Any argument that is not a g_2 throws ClassCastException.
        return transform((g_2) o);
    }
}
