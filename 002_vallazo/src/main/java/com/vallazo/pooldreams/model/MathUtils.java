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
     * from the origin to the point (absX,absY).
     *
     * @param absY the y-coordinate of the point
     * @param absX the x-coordinate of the point
     * @return the arctangent of the line from (0,0) to (x,y), or 0 if x = y = 0
     */
    public static final float atan2(final float absY, final float absX) {
        final float pi = 3.1415927F;
        if (absX != 0) {
            final float atan = atan(absY / absX);
            if (absX < 0)
                return (absY < 0) ? atan - pi : atan + pi;
            else
                return atan;
        } else {
            if (absY != 0) {
                final float v = pi / 2.0f;
                return (absY < 0) ? -v : v;
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns the arctangent of x.
     *
     * @param absX the value whose arctangent should be computed
     * @return the arctangent of the given float
     */
    public static final float atan(final float absX) {
        float result = 0;
        final float EPSILON = 0.001f;
        final int MAX_ITER = 10;
        boolean absXisLargerThan1 = false;
        float x = absX;
        if (Math.abs(x) > 1) {
            absXisLargerThan1 = true;
            x = 1 / x;
        }
        // atan(x) = atan(s) + atan((x - s) / (1 + s x)) with s = +-1 keeps the series' argument small
        float offset = 0;
        if (Math.abs(x) > 0.41421357F) {
            final float s = Math.abs(x) / x;
            offset = s * 0.7853982F;
            x = (x - s) / (1 + s * x);
        }
        int walk = 0;
        float value = 100;
        while (Math.abs(value) > EPSILON && walk < MAX_ITER) {
            int k = 2 * walk + 1;
            value = pow(-1, walk) * pow(x, k) / k;
            result += value;
            walk++;
        }
        result += offset;
        if (absXisLargerThan1) {
            result = Math.abs(absX) / absX * 1.5707964F - result;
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
