/*
 * Stand-in for JSR-184 (javax.microedition.m3g): a mesh node with one submesh, with no geometry.
 */
package javax.microedition.m3g;

public class Mesh extends Node {

	private final Appearance appearance = new Appearance();

	public Appearance getAppearance(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException();
		}
		return appearance;
	}
}
