/*
 * Checks UtilKt's conversions between snake_case, camelCase and UpperCamelCase, including a
 * leading capital and a trailing one-letter word.
 */
package com.talderix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilKtTest {
    @Test
    public void caseConversions() {
        assertEquals("fooBarBaz", UtilKt.toCamelCase("foo_bar_baz"));
        assertEquals("fooBar", UtilKt.toCamelCase("Foo_bar"));
        assertEquals("foo_bar", UtilKt.toSnakeCase("FooBar"));
        assertEquals("foo_bar_x", UtilKt.toSnakeCase("fooBarX"));
        assertEquals("FooBar", UtilKt.toUpperCamelCase("foo_bar"));
    }
}
