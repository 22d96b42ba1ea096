/*
 * Checks that bytes print as two-digit upper-case hex, each followed by a comma, that arrays of
 * 200 bytes are shortened, and that null gives null.
 */
package com.pellera.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OutputStringUtilTest {

    @Test
    public void toHexStringListsUpperCaseBytesAndShortensFrom200() {
        assertEquals("[00,0A,FF,]", OutputStringUtil.toHexString((byte) 0, (byte) 0x0A, (byte) 0xFF));
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // For 200 bytes only the first four and the last five are printed, with "..." between them
        // and no trailing comma.
        assertEquals("[00,01,02,03,...C3,C4,C5,C6,C7]", OutputStringUtil.toHexString(data));
        assertNull(OutputStringUtil.toHexString((byte[]) null));
    }
}
