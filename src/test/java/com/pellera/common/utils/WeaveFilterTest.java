/*
 * Checks WeaveFilter.kalman against hand-computed values, with and without a seed and covariance,
 * and checks that linearFit fits the values against their indexes 0..n-1 and returns intercept,
 * slope and R².
 */
package com.pellera.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Map;

import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.junit.Test;

public class WeaveFilterTest {

    @Test
    public void kalmanFiltersFromTheSeed() {
        // seed 5, p 0.5: PreP 0.6, gain 0.6/3.1, slot 0 keeps the seed rather than the reading 7
        Map<String, Object> r = WeaveFilter.kalman(new double[]{7, 10, 10}, 3, 5.0, 0.5);
        // From the comment's numbers, Q is 0.1 and R is 2.5: slot 1 is 5 + (0.6/3.1) × (10 − 5) =
        // 5.967742.
        assertArrayEquals(new double[]{5, 5.967742, 6.731172}, (double[]) r.get("data"), 1e-6);
        assertEquals(0.473326, (double) r.get("p"), 1e-6);

        // no seed: starts from -60 with covariance 1
        r = WeaveFilter.kalman(new double[]{0, -50, -50}, 3, null, null);
        // Slot 1 is −60 + (1.1/3.6) × (−50 + 60) = −56.944444.
        assertArrayEquals(new double[]{-60, -56.944444, -55.161024}, (double[]) r.get("data"), 1e-6);
        assertEquals(0.642031, (double) r.get("p"), 1e-6);
    }

    @Test
    public void linearFitGivesInterceptSlopeAndRSquaredOverTheIndex() {
        // x = 0..3: Sxy 4.5, Sxx 5, Syy 4.75
        assertArrayEquals(new double[]{0.9, 0.9, 20.25 / 23.75}, WeaveFilter.linearFit(new double[]{1, 2, 2, 4}), 1e-9);
        // For 1,2,2,4 the slope is 4.5/5 = 0.9, the intercept is 2.25 − 0.9 × 1.5 = 0.9, and R² is
        // Sxy²/(Sxx·Syy). Two values are refused with a commons-math argument exception.
        assertThrows(MathIllegalArgumentException.class, () -> WeaveFilter.linearFit(new double[]{1, 3}));
    }
}
