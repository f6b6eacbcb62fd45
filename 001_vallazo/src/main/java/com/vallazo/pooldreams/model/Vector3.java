package com.vallazo.pooldreams.model;

/**
 * This class represents a three-element vector of <code>float</code>s. Its elements are labeled <code>x</code>,
 * <code>y</code>, and <code>z</code>. It provides the standard vector operations, as well as some convenience methods.
 *
 * <p>
 * Subclassing is not recommended.
 */
public final class Vector3 {
    private float x;

    private float y;

    private float z;

    /**
     * Constructs a new Vector3 with the specified element values.
     */
    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Constructs a new zero Vector3.
     */
    public Vector3() {
    }

    /**
     * Copy constructor.
     */
    public Vector3(Vector3 v) {
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }

    /**
     * Constructor that accepts an array of three float values and assigns them to the Vector3's elements.
     */
    public Vector3(float[] v) {
        this.x = v[0];
        this.y = v[1];
        this.z = v[2];
    }

    /**
     * Replaces the elements of this Vector3 with the corresponding elements of <code>v</code>.
     */
    public final void set(Vector3 v) {
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }

    /**
     * Zeroes out the elements of this Vector3.
     */
    public final void zero() {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    
    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final float getZ() {
        return z;
    }

    public final void setX(float x) {
        this.x = x;
    }

    public final void setY(float y) {
        this.y = y;
    }

    public final void setZ(float z) {
        this.z = z;
    }

    /**
     * Adds <code>v</code> to this Vector3.
     * 
     * @return this Vector3 (not a copy); the Vector3's elements will be modified.
     */
    public final Vector3 add(Vector3 v) {
        this.x += v.x;
        this.y += v.y;
        this.z += v.z;
        return this;
    }

    /**
     * Subtracts <code>v</code> from this Vector3.
     * 
     * @return this Vector3 (not a copy); the Vector3's elements will be modified.
     */
    public final Vector3 subtract(Vector3 v) {
        this.x -= v.x;
        this.y -= v.y;
        this.z -= v.z;
        return this;
    }

    /**
     * Returns the negative of this Vector3.
     * 
     * @return this Vector3 (not a copy); the Vector3's elements will be modified.
     */
    public final Vector3 negate() {
        this.x = -x;
        this.y = -y;
        this.z = -z;
        return this;
    }

    /**
     * Returns the dot product of <code>this</code> and another Vector3.
     */
    public final float dot(Vector3 v) {
        return (x * v.x + y * v.y + z * v.z);
    }

    /**
     * Scales this Vector3 with <code>s</code>. Scaling with values other than 1 causes the vector's length and
     * direction to change.
     * 
     * @return this Vector3 (not a copy); the Vector3's elements will be modified.
     */
    public final Vector3 scale(float s) {
        this.x *= s;
        this.y *= s;
        this.z *= s;
        return this;
    }

    /**
     * Returns this Vector3's length.
     */
    public final float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Normalizes this Vector3, so that it has a length of <code>1</code>.
     * 
     * @return this Vector3 (not a copy); the Vector3's elements will be modified.
     */
    public final Vector3 normalize() {
        float len = 1 / (float) Math.sqrt(x * x + y * y + z * z);
        this.x *= len;
        this.y *= len;
        this.z *= len;
        return this;
    }

    /**
     * Computes the cross product of this vector and <code>v</code>. The result is placed into this Vector3; its previous
     * values are lost.
     * 
     * @return this Vector3 (not a copy); the Vector3's elements will be modified.
     */
    public final Vector3 cross(Vector3 v)
    {
        float crossX, crossY, crossZ;

        crossX = y * v.z - z * v.y;
        crossY = z * v.x - x * v.z;
        crossZ = x * v.y - y * v.x;

        x = crossX;
        y = crossY;
        z = crossZ;

        return this;
    }

    /**
     * Creates a new Vector3 by adding two Vector3s.
     * 
     * @param u
     *            the first Vector3
     * @param v
     *            the second Vector3
     * @return the resulting Vector3
     */
    public static final Vector3 add(Vector3 u, Vector3 v) {
        Vector3 a = new Vector3();
        a.x = u.x + v.x;
        a.y = u.y + v.y;
        a.z = u.z + v.z;
        return a;
    }

    /**
     * Creates a new Vector3 by subtracting two Vector3s.
     * 
     * @param u
     *            the first Vector3
     * @param v
     *            the second Vector3
     * @return the resulting Vector3
     */
    public static final Vector3 subtract(Vector3 u, Vector3 v) {
        Vector3 a = new Vector3();
        a.x = u.x - v.x;
        a.y = u.y - v.y;
        a.z = u.z - v.z;
        return a;
    }

    /**
     * Creates a new, negative Vector3.
     * 
     * @param v
     *            the Vector3 to negate
     * @return the resulting Vector3
     */
    public static final Vector3 negate(Vector3 v) {
        Vector3 n = new Vector3();
        n.x = -v.x;
        n.y = -v.y;
        n.z = -v.z;
        return n;
    }

    /**
     * Creates a new Vector3 by scaling a Vector3 with a factor.
     * 
     * @param a
     *            the factor
     * @param v
     *            the Vector3
     * @return the resulting Vector3
     */
    public static final Vector3 scale(float a, Vector3 v) {
        Vector3 n = new Vector3();
        n.x = a * v.x;
        n.y = a * v.y;
        n.z = a * v.z;
        return n;
    }

    /**
     * Creates a normalized Vector3.
     * 
     * @param v
     *            the Vector3 to normalize
     * @return the resulting, normalized Vector3
     * @see Vector3#normalize()
     */
    public static final Vector3 normalized(Vector3 v) {
        // Normalize the vector, without actually modifying it.
        float len = 1 / (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        Vector3 n = new Vector3();
        n.x = len * v.x;
        n.y = len * v.y;
        n.z = len * v.z;
        return n;
    }

    /**
     * Computes the cross product of two vectors. The result will be a new Vector3.
     * 
     * @param u
     *            the first Vector3
     * @param v
     *            the second Vector3
     * @return the resulting Vector3
     */
    public static final Vector3 cross(Vector3 u, Vector3 v) {
        Vector3 a = new Vector3();

        a.x = u.y * v.z - u.z * v.y;
        a.y = u.z * v.x - u.x * v.z;
        a.z = u.x * v.y - u.y * v.x;

        return a;
    }

    /**
     * Indicates whether the specified object is equal to this Vector3.
     * 
     * @return <code>true</code> if the specified object is a Vector3, and if all three of its values are equal to all
     *         corresponding values of this Vector3; <code>false</code> otherwise
     */
    public final boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        if(!(obj instanceof Vector3))
            return false;

        Vector3 v = (Vector3) obj;
        if(Float.floatToIntBits(v.x) == Float.floatToIntBits(x) && Float.floatToIntBits(v.y) == Float.floatToIntBits(y)
                && Float.floatToIntBits(v.z) == Float.floatToIntBits(z)) {
            return true;
        }

        return false;
    }

    /**
     * Returns a hash code value for this Vector3.
     */
    public final int hashCode() {
        int result = 17;
        result = 37 * result + Float.floatToIntBits(this.x);
        result = 37 * result + Float.floatToIntBits(this.y);
        result = 37 * result + Float.floatToIntBits(this.z);
        return result;
    }

    /**
     * Returns a <code>String</code> object, which is a formatted representation of this Vector3.
     */
    public final String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("( ").append(x).append(", ").append(y).append(", ").append(z).append(" )");
        return stringBuffer.toString();
    }
}
