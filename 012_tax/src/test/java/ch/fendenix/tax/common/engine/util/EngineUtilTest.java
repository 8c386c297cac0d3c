/*
 * JUnit 3 tests check four EngineUtil helpers that work on dot-separated model keys such as
 * "A.1.B.2.C.3", where numeric parts are table row indexes.
 */
package ch.fendenix.tax.common.engine.util;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * <p>
 * Does some unit tests on EngineUtils
 * </p>
 */
public class EngineUtilTest extends TestCase
{

	public EngineUtilTest(String name) {
		super(name);
	}

	public final void testMergeModelKey()
	{
		String result;

		// The row indexes from the second key are copied into the first key's matching leading
		// parts, and the remaining parts are kept, as "X" is here.
		result = EngineUtil.mergeModelKey("A.B.X", "A.1.B.2.C.3");
		assertEquals("A.1.B.2.X", result);

		result = EngineUtil.mergeModelKey("A.B", "A.1.B.2.C.3");
		assertEquals("A.1.B.2", result);

		// When the first part of the first key differs from the context's first part, the key
		// comes back unchanged, even though "B" appears later in the context.
		result = EngineUtil.mergeModelKey("B", "A.1.B.2.C.3");
		assertEquals("B", result);
	}

	public final void testEndsWithTableIndex()
	{
		boolean result;

		// An empty key does not end in a table index, but a bare number like "1" does.
		result = EngineUtil.endsWithTableIndex("");
		assertEquals(false, result);

		result = EngineUtil.endsWithTableIndex("1");
		assertEquals(true, result);

		result = EngineUtil.endsWithTableIndex("A.1");
		assertEquals(true, result);

		result = EngineUtil.endsWithTableIndex("A.B.X");
		assertEquals(false, result);
	}

	public final void testRemoveLastKeyPart()
	{
		String result;

		result = EngineUtil.removeLastKeyPart("");
		assertEquals("", result);

		result = EngineUtil.removeLastKeyPart("A");
		assertEquals("", result);

		// A trailing dot counts as an empty last part, so removing it leaves "A", while a key with
		// no dot becomes empty.
		result = EngineUtil.removeLastKeyPart("A.");
		assertEquals("A", result);

		result = EngineUtil.removeLastKeyPart("A.A");
		assertEquals("A", result);

		result = EngineUtil.removeLastKeyPart("A.1");
		assertEquals("A", result);
	}

	public final void testGetLastKeyPart()
	{
		String result;

		result = EngineUtil.getLastKeyPart("");
		assertEquals("", result);

		result = EngineUtil.getLastKeyPart("A");
		assertEquals("A", result);

		// The part after the last dot is returned, which is empty for "A." and the whole key when
		// there is no dot.
		result = EngineUtil.getLastKeyPart("A.");
		assertEquals("", result);

		result = EngineUtil.getLastKeyPart("A.1");
		assertEquals("1", result);
	}

	public static void main(String[] args) {
		TestRunner.run(EngineUtilTest.class);
	}
}
