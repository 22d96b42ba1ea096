/*
 * Unit tests for CommUtil's host-serial checks, its byte copy of a string and its seconds
 * formatter.
 */
package com.pellera.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommUtilTest {

    @Test
    public void hostSerialIs13CharsAfterTrimStartingWithAOrB() {
        // After trimming, a host serial must be 13 characters and start with A (for isAHost) or B
        // (for isBHost) in either case; 12 characters fail, and isHost accepts both kinds.
        assertTrue(CommUtil.isAHost(" A123456789012 "));
        assertTrue(CommUtil.isAHost("a123456789012"));
        assertFalse(CommUtil.isAHost("A12345678901"));
        assertFalse(CommUtil.isAHost("B123456789012"));
        assertTrue(CommUtil.isBHost("b123456789012\n"));
        assertFalse(CommUtil.isBHost("A123456789012"));
        assertTrue(CommUtil.isHost("A123456789012"));
        assertTrue(CommUtil.isHost("B123456789012"));
        assertFalse(CommUtil.isHost("C123456789012"));
    }

    @Test
    public void arraycopyCutsUtf8BytesAtLength() {
        byte[] dest = new byte[6];
        // The two characters take 3 UTF-8 bytes each; a length of 4 copies only the first four
        // bytes, starting at dest index 1, and leaves both ends of dest untouched.
        CommUtil.arraycopy("\u4e2d\u6587", 0, dest, 1, 4);
        assertArrayEquals(new byte[]{0, (byte) 0xE4, (byte) 0xB8, (byte) 0xAD, (byte) 0xE6, 0}, dest);

        dest = new byte[]{'x', 'x', 'x', 'x'};
        // A source shorter than the length copies only its own bytes and leaves the rest of dest
        // as it was.
        CommUtil.arraycopy("AB", 0, dest, 0, 4);
        assertArrayEquals(new byte[]{'A', 'B', 'x', 'x'}, dest);
    }

    @Test
    public void secondsTostrGivesUnpaddedHoursMinutesSeconds() {
        // 90125 s = 25 h (90000) + 2 min (120) + 5 s; hours are not wrapped at 24, and no field is
        // zero-padded.
        assertEquals("25:2:5", CommUtil.secondsTostr(90125));
    }
}
