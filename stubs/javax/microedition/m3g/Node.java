/*
 * Stand-in for JSR-184 (javax.microedition.m3g): a scene graph node.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {

	private Node parent;

	private boolean renderingEnabled = true;

	public Node getParent() {
		return parent;
	}

	void setParent(Node parent) {
		this.parent = parent;
	}

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}
}
