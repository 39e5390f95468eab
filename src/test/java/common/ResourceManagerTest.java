/*
 * Checks that ResourceManager picks Korean strings for a Korean default locale and English ones
 * for another country, and returns null for an unknown key. The default locale is restored
 * afterwards.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

public class ResourceManagerTest {
	@Test
	public void languageFollowsTheCountry() {
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.KOREA);
			ResourceManager rm = ResourceManager.load("test");
			assertTrue(rm.isKorean());
			assertEquals("안녕하세요", rm.getString("hello"));
			assertNull(rm.getString("missing"));

			Locale.setDefault(Locale.FRANCE);
			rm = ResourceManager.load("test");
			assertTrue(rm.isEnglish());
			assertEquals("Hello", rm.getString("hello"));
		} finally {
			Locale.setDefault(saved);
		}
	}
}
