/*
 * Stand-in for JSR-184 (javax.microedition.m3g): reads the named resource and answers with an
 * empty World, since the model files are blank placeholders.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {

	private Loader() {
	}

	public static Object3D[] load(String name) throws IOException {
		if (name == null) {
			throw new NullPointerException();
		}
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("resource not found: " + name);
		}
		try {
			while (in.read() != -1) {
				// the blank placeholder holds nothing to parse
			}
		} finally {
			in.close();
		}
		return new Object3D[] { new World() };
	}
}
