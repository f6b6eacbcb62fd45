package com.vallazo.pooldreams.model;

/**
 * The Vector3 class represents a vector or point in space, and implements any vector operations
 * required either to update position or simply to do any mathematical operations on vectors or points.
 *
 * Only one origin (0,0,0) is assumed by this class.
 */
public final class Vector3 {
    private float x;
    private float y;
    private float z;

    /* Constructors */

    /**
     * Creates a three-dimensional vector or point.
     *
     * @param x the position on the x-axis
     * @param y the position on the y-axis
     * @param z the position on the z-axis
     */
    public Vector3(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Creates a three-dimensional vector or point with all components initialized to 0.
     */
    public Vector3() {
    }

    /**
     * Creates a three-dimensional vector or point based on the properties of the source.
     *
     * @param source the source Vector3 object
     */
    public Vector3(final Vector3 source) {
        x = source.x;
        y = source.y;
        z = source.z;
    }

    /**
     * Creates a three-dimensional vector or point based on a <code>float[]</code> representation.<br/>
     * array[0] is defined to be x, array[1] y, and array[2] z.
     *
     * @param rayDir the array of coordinates
     */
    public Vector3(final float[] rayDir) {
        x = rayDir[0];
        y = rayDir[1];
        z = rayDir[2];
    }

    /* Public Properties */

    /**
     * Copies the properties of the source vector into this vector.
     *
     * @param source the source vector or point
     */
    public final void set(final Vector3 source) {
        x = source.x;
        y = source.y;
        z = source.z;
    }

    /**
     * Sets the x, y, and z values to 0.
     */
    public final void setZero() {
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;
    }

    /**
     * Returns the x-component of the vector or point.
     *
     * @return the x-component of the vector or point
     */
    public final float getX() {
        return x;
    }

    /**
     * Returns the y-component of the vector or point.
     *
     * @return the y-component of the vector or point
     */
    public final float getY() {
        return y;
    }

    /**
     * Returns the z-component of the vector or point.
     *
     * @return the z-component of the vector or point
     */
    public final float getZ() {
        return z;
    }

    public final void setX(final float x) {
        this.x = x;
    }

    public final void setY(final float y) {
        this.y = y;
    }

    public final void setZ(final float z) {
        this.z = z;
    }

    /* Public Operations */

    /**
     * An in-place add operation on a vector.
     *
     * @param v the vector or point being added
     * @return this vector after the addition
     */
    public final Vector3 add(final Vector3 v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    /**
     * An in-place subtract operation on a vector.
     *
     * @param v the vector or point being subtracted
     * @return this vector after the subtraction
     */
    public final Vector3 subtract(final Vector3 v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
        return this;
    }

    /**
     * An in-place negation of the vector.
     *
     * @return the negated vector or point
     */
    public final Vector3 negate() {
        x = -x;
        y = -y;
        z = -z;
        return this;
    }

    /**
     * Calculates the dot product of the vector or point with another vector or point.
     *
     * @param v the other vector, or point, with which the dot product is taken
     * @return the dot product
     */
    public final float dot(final Vector3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    /**
     * An in-place scalar multiplication operation on a vector.
     *
     * @param s the scalar amount by which to multiply the vector
     * @return the multiplied vector
     */
    public final Vector3 scale(final float s) {
        x *= s;
        y *= s;
        z *= s;
        return this;
    }

    /**
     * Calculates and returns the length of the vector.
     *
     * @return the length of the vector or point
     */
    public final float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * An in-place operation to normalize the vector.
     *
     * @return the normalized vector, previously unnormalized version was thrown away.
     */
    public final Vector3 normalize() {
        final float s = 1 / (float) Math.sqrt(x * x + y * y + z * z);
        x *= s;
        y *= s;
        z *= s;
        return this;
    }

    /**
     * An in-place cross product operation for a vector with another vector.<br/>
     * One must pay attention to the <em>order</em> of the operation: this vector is the left operand.
     *
     * @param v the other vector, or point, with which the cross product is taken.
     * @return the cross-product with the other vector, the previous value was thrown away
     */
    public final Vector3 crossWith(final Vector3 v) {
        final float xx = x, yy = y, zz = z;
        x = yy * v.z - zz * v.y;
        y = zz * v.x - xx * v.z;
        z = xx * v.y - yy * v.x;
        return this;
    }

    /**
     * Calculates and returns the sum of two vectors or points.
     *
     * @param v1 the first vector
     * @param v2 the second vector
     * @return the sum
     */
    public static final Vector3 sum(final Vector3 v1, final Vector3 v2) {
        final Vector3 r = new Vector3();
        r.x = v1.x + v2.x;
        r.y = v1.y + v2.y;
        r.z = v1.z + v2.z;
        return r;
    }

    /**
     * Calculates and returns the difference between two vectors or points.<br/>
     * The returned value equals <code>v1 - v2</code>.
     *
     * @param v1 the first vector
     * @param v2 the second vector
     * @return the difference
     */
    public static final Vector3 difference(final Vector3 v1, final Vector3 v2) {
        final Vector3 r = new Vector3();
        r.x = v1.x - v2.x;
        r.y = v1.y - v2.y;
        r.z = v1.z - v2.z;
        return r;
    }

    /**
     * Calculates and returns the negated value of a vector.
     *
     * @param v the original vector
     * @return the negated vector
     */
    public static final Vector3 negated(final Vector3 v) {
        final Vector3 r = new Vector3();
        r.x = -v.x;
        r.y = -v.y;
        r.z = -v.z;
        return r;
    }

    /**
     * Calculates and returns the scalar product of a number and a vector.
     *
     * @param s the scalar amount by which to multiply the vector
     * @param v the vector or point to be multiplied
     * @return the product
     */
    public static final Vector3 scaled(final float s, final Vector3 v) {
        final Vector3 r = new Vector3();
        r.x = s * v.x;
        r.y = s * v.y;
        r.z = s * v.z;
        return r;
    }

    /**
     * Calculates and returns the normalized vector of a vector.
     *
     * @param v the unnormalized vector
     * @return the normalized vector
     */
    public static final Vector3 normalized(final Vector3 v) {
        final float s = 1 / (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        final Vector3 r = new Vector3();
        r.x = s * v.x;
        r.y = s * v.y;
        r.z = s * v.z;
        return r;
    }

    /**
     * Calculates and returns the cross product of two vectors or points.<br/>
     * One must pay attention to the <em>order</em> of the operation: the result is <code>v1 x v2</code>.
     *
     * @param v1 the first vector
     * @param v2 the second vector
     * @return the cross product
     */
    public static final Vector3 cross(final Vector3 v1, final Vector3 v2) {
        final Vector3 r = new Vector3();
        r.x = v1.y * v2.z - v1.z * v2.y;
        r.y = v1.z * v2.x - v1.x * v2.z;
        r.z = v1.x * v2.y - v1.y * v2.x;
        return r;
    }

    /* Object Overrides */

    public final boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof Vector3))
            return false;
        final Vector3 other = (Vector3) o;
        return Float.floatToIntBits(other.x) == Float.floatToIntBits(x) &&
                Float.floatToIntBits(other.y) == Float.floatToIntBits(y) &&
                Float.floatToIntBits(other.z) == Float.floatToIntBits(z);
    }

    public final int hashCode() {
        int result = 17;
        result = 37 * result + Float.floatToIntBits(x);
        result = 37 * result + Float.floatToIntBits(y);
        result = 37 * result + Float.floatToIntBits(z);
        return result;
    }

    public final String toString() {
        final StringBuffer buff = new StringBuffer("( ");
        buff.append(x).append(", ").append(y).append(", ").append(z).append(" )");
        return buff.toString();
    }
}
