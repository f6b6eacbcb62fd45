/*
 * Each test builds its own Preferences and fills it either from text through load or through the
 * put methods. It then reads the values back with get, the typed getters, a store and load round
 * trip, or a listener.
 */
package com.vallazo.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules of the key=value files (prefs, strings) and of the user prefs the game saves. */
public class PreferencesTest {

	/**
	 * Encodes the text as US-ASCII bytes and returns the same instance, so a test can load into a
	 * fresh or pre-filled object in one expression.
	 */
	private static Preferences load(Preferences into, String text) throws IOException {
		into.load(new ByteArrayInputStream(text.getBytes("US-ASCII")));
		return into;
	}

	@Test
	public void loadTrimsSplitsAtTheFirstEqualsAndSkipsTheRest() throws IOException {
		Preferences prefs = new Preferences();
		prefs.putInt("before", 1);
		// Mixes CRLF and LF endings and ends without one; for example "  key  =  two words  "
		// gives key "key" and value "two words", while "=nokey", "novalue=" and "blank =   " store
		// nothing.
		load(prefs, "# comment=1\r\n  # indented=2\n\n  key  =  two words  \nurl=a=b\n=nokey\n"
				+ "novalue=\nblank =   \nnoequals\r\nlast=1");
		assertNull("load replaces what was there", prefs.get("before"));
		assertEquals("two words", prefs.get("key"));
		assertEquals("a=b", prefs.get("url"));
		assertEquals("1", prefs.get("last"));
		String[] skipped = { "# comment", "#", "# indented", "", "novalue", "blank", "noequals" };
		for (int i = 0; i < skipped.length; i++) {
			assertNull(skipped[i], prefs.get(skipped[i]));
		}
	}

	@Test
	public void typedGettersTakeOnlyWellFormedValues() throws IOException {
		Preferences prefs = load(new Preferences(), "on=true\noff=false\nupper=TRUE\nnum= -6 \n");
		assertTrue(prefs.getBoolean("on"));
		assertFalse(prefs.getBoolean("off"));
		// The value " -6 " was trimmed on load, so it parses as -6.
		assertEquals(-6, prefs.getInt("num"));
		// Booleans are case-sensitive: "TRUE" fails just like a number or an absent key.
		String[] notBooleans = { "upper", "num", "missing" };
		for (int i = 0; i < notBooleans.length; i++) {
			try {
				prefs.getBoolean(notBooleans[i]);
				fail(notBooleans[i]);
			} catch (IllegalArgumentException expected) {
				// only true and false are booleans
			}
		}
		try {
			prefs.getInt("missing");
			fail("missing");
		} catch (IllegalArgumentException expected) {
			// a missing int is an error, not 0
		}
	}

	@Test
	public void storedValuesLoadBack() throws IOException {
		Preferences prefs = new Preferences();
		prefs.putInt("keycode", -6);
		prefs.putInt("language", 2);
		prefs.putBoolean("sound", false);
		prefs.putBoolean("opponent", true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		prefs.store(out);
		Preferences back = new Preferences();
		back.load(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(-6, back.getInt("keycode"));
		assertEquals(2, back.getInt("language"));
		assertFalse(back.getBoolean("sound"));
		assertTrue(back.getBoolean("opponent"));
	}

	@Test
	public void listenersHearChangesButNotTheSameValueAgain() throws IOException {
		final List<String> heard = new ArrayList<String>();
		Preferences prefs = load(new Preferences(), "tablecolor=0\nsound=true\n");
		prefs.addListener((owner, key, from, to) -> heard.add(key + " " + from + ">" + to));
		// A put of the value already held returns false and calls no listener; a new key reports
		// null as its old value.
		assertFalse(prefs.putInt("tablecolor", 0));
		assertFalse(prefs.putBoolean("sound", true));
		assertTrue(prefs.putInt("tablecolor", 2));
		assertTrue(prefs.putBoolean("sound", false));
		assertTrue(prefs.putInt("language", 1));
		assertEquals(Arrays.asList("tablecolor 0>2", "sound true>false", "language null>1"), heard);
	}
}
