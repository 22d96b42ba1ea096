/*
 * Adding past the capacity drops the oldest values, get counts from the oldest value still kept,
 * and both get and getLast give null when nothing is there.
 */
package com.pellera.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LimitedQueueTest {

    @Test
    public void addDropsTheOldestAndGetCountsFromTheHead() {
        LimitedQueue<Integer> q = new LimitedQueue<>(3);
        assertNull(q.getLast());
        for (int i = 1; i <= 5; i++) {
            q.add(i);
        }
        // With capacity 3, adding 1 to 5 pushes out 1 and 2, so 3 is now at index 0.
        assertArrayEquals(new Object[]{3, 4, 5}, q.toArray());
        assertEquals(Integer.valueOf(5), q.get(2));
        assertNull(q.get(3));
        assertEquals(Integer.valueOf(5), q.getLast());
    }
}
