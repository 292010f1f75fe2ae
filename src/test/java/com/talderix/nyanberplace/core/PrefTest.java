package com.talderix.nyanberplace.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The MD5 hex keeps two digits per byte, also for bytes 0x80 and above. */
public class PrefTest {
    @Test
    public void md5HexHasTwoDigitsPerByte() {
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Pref.digestMd5("a"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Pref.digestMd5("abc"));
        // Empty input gives null rather than a hash.
        assertNull(Pref.digestMd5(""));
    }
}
