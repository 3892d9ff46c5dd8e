/*
 * Argument 1 replaces the shortest match ("bad" in "badword"), 2 the longest; in "badwor" only
 * "bad" matches.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SensitivewordFilterTest {

	@Test
	public void shortestAndLongestMatch() {
		SensitivewordFilter filter = new SensitivewordFilter(new String[] { "bad", "badword", "ไอ้บ้า" });
		assertEquals("**word and ** here", filter.replaceSensitiveWord("badword and ไอ้บ้า here", 1, "**"));
		assertEquals("** and ** here, **wor", filter.replaceSensitiveWord("badword and ไอ้บ้า here, badwor", 2, "**"));
	}
}
