/*
 * Parses one pipe-separated line. The assertions fix the rules: a later duplicate key wins, values
 * are trimmed, lists keep items that hold "=" and drop blank ones, bare keys and keys missing from
 * the line have no value, and an empty line gives null.
 */
package com.torvaren.app.client.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryParserTest {

	@Test
	public void readsValuesListsAndBareKeysOfOneStoredLine() {
		QueryParser.ParamSet set = QueryParser.parse("id=12| t = Home |to=[ob1|  |h=2=3]|flag|c=|id=13");

		assertEquals("13", set.getString("id"));
		assertEquals("Home", set.getString("t"));
		assertEquals(Arrays.asList("ob1", "h=2=3"), set.getArray("to"));
		assertEquals("", set.getString("c"));
		assertNull(set.getString("flag"));
		assertNull(set.getArray("t"));
		assertNull(set.getString("missing"));
		assertNull(QueryParser.parseMap(""));
	}
}
