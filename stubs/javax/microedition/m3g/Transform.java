/*
 * Stand-in for JSR-184 (javax.microedition.m3g): a 4x4 matrix, row-major, that does its
 * arithmetic for real.
 */
package javax.microedition.m3g;

public class Transform {

	private final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++) {
			m[i] = (i % 5 == 0) ? 1f : 0f;
		}
	}

	public void set(Transform transform) {
		System.arraycopy(transform.m, 0, m, 0, 16);
	}

	/** M = M * other */
	public void postMultiply(Transform other) {
		float[] result = new float[16];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				float sum = 0f;
				for (int k = 0; k < 4; k++) {
					sum += m[row * 4 + k] * other.m[k * 4 + col];
				}
				result[row * 4 + col] = sum;
			}
		}
		System.arraycopy(result, 0, m, 0, 16);
	}

	/** M = M * R, with R the rotation of angle degrees about the axis (ax, ay, az). */
	public void postRotate(float angle, float ax, float ay, float az) {
		if (angle == 0f) {
			return;
		}
		float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (length == 0f) {
			throw new IllegalArgumentException("rotation axis is zero");
		}
		float x = ax / length, y = ay / length, z = az / length;
		double radians = Math.toRadians(angle);
		float c = (float) Math.cos(radians), s = (float) Math.sin(radians), t = 1f - c;
		Transform rotation = new Transform();
		float[] r = rotation.m;
		r[0] = t * x * x + c;
		r[1] = t * x * y - s * z;
		r[2] = t * x * z + s * y;
		r[4] = t * x * y + s * z;
		r[5] = t * y * y + c;
		r[6] = t * y * z - s * x;
		r[8] = t * x * z - s * y;
		r[9] = t * y * z + s * x;
		r[10] = t * z * z + c;
		postMultiply(rotation);
	}

	/** Multiplies each 4-element vector in the array by this matrix, in place. */
	public void transform(float[] vectors) {
		if (vectors.length % 4 != 0) {
			throw new IllegalArgumentException("length is not a multiple of 4");
		}
		for (int v = 0; v < vectors.length; v += 4) {
			float[] result = new float[4];
			for (int row = 0; row < 4; row++) {
				result[row] = m[row * 4] * vectors[v] + m[row * 4 + 1] * vectors[v + 1]
						+ m[row * 4 + 2] * vectors[v + 2] + m[row * 4 + 3] * vectors[v + 3];
			}
			System.arraycopy(result, 0, vectors, v, 4);
		}
	}
}
