/*
 * Stand-in for JSR-184 (javax.microedition.m3g): the look of a submesh, reduced to its material.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {

	private final Material material = new Material();

	public Material getMaterial() {
		return material;
	}
}
