package com.vallazo.pooldreams.model;

/**
 * Miscellaneous utility methods for math operations.
 */
public final class MathUtils {
    // not instantiable
    private MathUtils() {
    }

    /**
     * Returns the angle, measured in radians, between the x-axis and the ray
     * from the origin to the point (x,y).
     *
     * @param y the y-coordinate of the point
     * @param x the x-coordinate of the point
     * @return the arctangent of the line from (0,0) to (x,y), or 0 if x = y = 0
     */
    public static final float atan2(final float y, final float x) {
        final float pi = 3.1415927F;
        if (x != 0) {
            final float atan = atan(y / x);
            if (x < 0)
                return (y < 0) ? atan - pi : atan + pi;
            else
                return atan;
        } else {
            if (y != 0) {
                final float v = pi / 2.0f;
                return (y < 0) ? -v : v;
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns the arctangent of x.
     *
     * @param x the value whose arctangent should be computed
     * @return the arctangent of the given float
     */
    public static final float atan(final float x) {
        float result = 0;
        final float EPSILON = 0.001f;
        final int MAX_ITER = 10;
        boolean absXisLargerThan1 = false;
        float arg = x;
        if (Math.abs(arg) > 1) {
            absXisLargerThan1 = true;
            arg = 1 / arg;
        }
        // atan(x) = atan(s) + atan((x - s) / (1 + s x)) with s = +-1 keeps the series' argument small
        float offset = 0;
        if (Math.abs(arg) > 0.41421357F) {
            final float s = Math.abs(arg) / arg;
            offset = s * 0.7853982F;
            arg = (arg - s) / (1 + s * arg);
        }
        int n = 0;
        float term = 100;
        while (Math.abs(term) > EPSILON && n < MAX_ITER) {
            int k = 2 * n + 1;
            term = pow(-1, n) * pow(arg, k) / k;
            result += term;
            n++;
        }
        result += offset;
        if (absXisLargerThan1) {
            result = Math.abs(x) / x * 1.5707964F - result;
        }
        return result;
    }

    public static final float pow(final float x, final int n) {
        if (n == 0)
            return 1;
        float result = x;
        for (int i = 1; i < n; i++)
            result *= x;
        return result;
    }
}
