/*
 * Stand-in for JSR-184 (javax.microedition.m3g): binds a target and renders nothing.
 */
package javax.microedition.m3g;

public class Graphics3D {

	private static Graphics3D instance;

	private Object target;

	private Graphics3D() {
	}

	public static synchronized Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	/**
	 * Binds any non-null object; JSR-184 rejects targets other than Graphics or Image2D.
	 */
	public synchronized void bindTarget(Object target) {
		if (target == null) {
			throw new NullPointerException();
		}
		if (this.target != null) {
			throw new IllegalStateException("a target is already bound");
		}
		this.target = target;
	}

	public synchronized void releaseTarget() {
		target = null;
	}

	/** Draws nothing: this stand-in is no renderer. */
	public synchronized void render(World world) {
		if (world == null) {
			throw new NullPointerException();
		}
		if (target == null || world.getActiveCamera() == null) {
			throw new IllegalStateException();
		}
	}
}
