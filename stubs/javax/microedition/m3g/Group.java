/*
 * Stand-in for JSR-184 (javax.microedition.m3g): a node that holds child nodes.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

	private final Vector children = new Vector();

	/**
	 * Unlike JSR-184, this stub accepts a World or the group itself as a child.
	 */
	public void addChild(Node child) {
		if (child == null) {
			throw new NullPointerException();
		}
		if (child.getParent() != null) {
			throw new IllegalArgumentException("child already has a parent");
		}
		child.setParent(this);
		children.addElement(child);
	}

	public void removeChild(Node child) {
		if (child != null && children.removeElement(child)) {
			child.setParent(null);
		}
	}

	public Object3D find(int userID) {
		Object3D found = super.find(userID);
		for (int i = 0; found == null && i < children.size(); i++) {
			found = ((Node) children.elementAt(i)).find(userID);
		}
		return found;
	}
}
