/*
 * Stand-in for JSR-184 (javax.microedition.m3g), which no registry serves: a plain scene graph
 * with only the members the game calls. It renders nothing.
 */
package javax.microedition.m3g;

public abstract class Object3D {

	private int userID;

	public void setUserID(int userID) {
		this.userID = userID;
	}

	/** This object when its user ID matches, else null. */
	public Object3D find(int userID) {
		return this.userID == userID ? this : null;
	}
}
