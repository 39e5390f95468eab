package com;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Map;

import org.junit.Test;

public class HTMLScannerTest {
	@Test
	public void pairsBecomeMapEntries() throws Exception {
		// As the server's XML answers start; the JDK's parser drops a bare first tag before the callback.
		Map map = new HTMLScanner().scan(new StringReader("<?xml version=\"1.0\"?><result>OK</result><msg>hi</msg><empty></empty>"));
		assertEquals("OK", map.get("result"));
		assertEquals("hi", map.get("msg"));
		assertEquals("", map.get("empty"));

		HTMLScanner scanner = new HTMLScanner();
		scanner.scan(new StringReader("<?xml version=\"1.0\"?><result>OK</result><msg>"));
		assertEquals("hi", scanner.scan(new StringReader("<?xml version=\"1.0\"?><msg>hi</msg>")).get("msg"));
	}
}
