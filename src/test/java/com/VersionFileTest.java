/*
 * Checks how VERSIONFILE splits a dotted version into four numbers, and how VERSIONNEWFILE splits
 * a semicolon-separated file list.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class VersionFileTest {
	@Test
	public void versionParts() {
		VERSIONFILE v = new VERSIONFILE();
		v.setFullVersion("1.2.3.4");
		assertTrue(v.isAvailable());
		assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(v.getMainVer(), v.getSubVer(), v.getReleaseVer(), v.getPatchVer()));
		// Missing trailing parts read as 0, so "5.6.7" gives patch 0 and "3" gives 3.0.0.0.
		v.setFullVersion("5.6.7");
		assertEquals(Arrays.asList(5, 6, 7, 0), Arrays.asList(v.getMainVer(), v.getSubVer(), v.getReleaseVer(), v.getPatchVer()));
		v.setFullVersion("2.1");
		assertEquals(Arrays.asList(2, 1, 0, 0), Arrays.asList(v.getMainVer(), v.getSubVer(), v.getReleaseVer(), v.getPatchVer()));
		v.setFullVersion("3");
		assertEquals(Arrays.asList(3, 0, 0, 0), Arrays.asList(v.getMainVer(), v.getSubVer(), v.getReleaseVer(), v.getPatchVer()));

		final VERSIONFILE bad = new VERSIONFILE();
		// A non-numeric part throws, and the object afterwards reports no usable version.
		assertThrows(NumberFormatException.class, () -> bad.setFullVersion("1.x.3"));
		assertFalse(bad.isAvailable());
	}

	@Test
	public void fileListSplitsOnSemicolons() {
		VERSIONNEWFILE files = new VERSIONNEWFILE();
		files.setFullString("a;b;c");
		assertEquals(Arrays.asList("a", "b", "c"), files.getVecFiles());
		// An empty item ends the list: "a;;c" keeps only "a", not "a" and "c".
		files.setFullString("a;;c");
		assertEquals(Arrays.asList("a"), files.getVecFiles());
	}
}
