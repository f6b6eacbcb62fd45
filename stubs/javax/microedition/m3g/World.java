/*
 * Stand-in for JSR-184 (javax.microedition.m3g): the root of a scene. The model files are blank
 * placeholders, so a node asked for by a user ID the world lacks is made then, as a mesh child.
 */
package javax.microedition.m3g;

public class World extends Group {

	private Camera activeCamera;

	public void setActiveCamera(Camera camera) {
		activeCamera = camera;
	}

	public Camera getActiveCamera() {
		return activeCamera;
	}

	public Object3D find(int userID) {
		Object3D found = super.find(userID);
		if (found == null) {
			Mesh mesh = new Mesh();
			mesh.setUserID(userID);
			addChild(mesh);
			found = mesh;
		}
		return found;
	}
}
