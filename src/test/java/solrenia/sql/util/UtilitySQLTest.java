/*
 * Checks the float and integer text helpers behind numeric fields: a float round-trips through its
 * text form, blank input counts as valid but parses to null, and mixed text, decimals and values
 * beyond int range are rejected.
 */
package solrenia.sql.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The number checks behind the edit windows' numeric fields. */
public class UtilitySQLTest {

	@Test
	public void numericFieldChecks() {
		// initUtilitySQL is called before any helper, so every call below runs on an initialised
		// UtilitySQL.
		UtilitySQL.initUtilitySQL();
		String text = UtilitySQL.createFloatText(3.5f);
		assertTrue(UtilitySQL.isCorrectFloat(text));
		assertEquals(3.5f, UtilitySQL.parseFloat(text));
		// Blank text passes the check yet parses to null, so an empty numeric field is accepted
		// and holds no value.
		assertTrue(UtilitySQL.isCorrectFloat(" "));
		assertNull(UtilitySQL.parseFloat(" "));
		assertFalse(UtilitySQL.isCorrectFloat("12abc"));
		assertEquals("", UtilitySQL.createFloatText(null));

		assertTrue(UtilitySQL.isCorrectInteger("42"));
		assertFalse(UtilitySQL.isCorrectInteger("4.2"));
		// Eleven digits exceed int's maximum of 2147483647, so this must fail though every
		// character is a digit.
		assertFalse(UtilitySQL.isCorrectInteger("99999999999"));
		assertNull(UtilitySQL.parseInteger("x"));
	}
}
