/*
 * Stand-in for JSR-184 (javax.microedition.m3g): keeps a translation and an orientation.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

	private final float[] translation = new float[3];

	private final Transform orientation = new Transform();

	public void setTranslation(float tx, float ty, float tz) {
		translation[0] = tx;
		translation[1] = ty;
		translation[2] = tz;
	}

	public void getTranslation(float[] xyz) {
		System.arraycopy(translation, 0, xyz, 0, 3);
	}

	public void setOrientation(float angle, float ax, float ay, float az) {
		orientation.setIdentity();
		orientation.postRotate(angle, ax, ay, az);
	}

	/** Applies the rotation after the current orientation (R' = rotation * R). */
	public void preRotate(float angle, float ax, float ay, float az) {
		Transform rotation = new Transform();
		rotation.postRotate(angle, ax, ay, az);
		rotation.postMultiply(orientation);
		orientation.set(rotation);
	}
}
