/*
 * Stand-in for JSR-184 (javax.microedition.m3g): keeps the colours of a material.
 */
package javax.microedition.m3g;

public class Material extends Object3D {

	public static final int AMBIENT = 1024;
	public static final int DIFFUSE = 2048;

	private int ambient = 0x00333333;
	private int diffuse = 0xFFCCCCCC;

	/**
	 * Emissive and specular bits are silently ignored here; JSR-184 stores them.
	 */
	public void setColor(int target, int argb) {
		if ((target & AMBIENT) != 0) {
			ambient = argb & 0x00FFFFFF;
		}
		if ((target & DIFFUSE) != 0) {
			diffuse = argb;
		}
	}

	public int getColor(int target) {
		if (target == AMBIENT) {
			return ambient;
		}
		if (target == DIFFUSE) {
			return diffuse;
		}
		throw new IllegalArgumentException();
	}
}
