/*
 * Checks NumberFormatter in a US English locale, where a comma groups thousands and a point marks
 * decimals.
 */
package com.jalsalio.mvvm.item.field.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class NumberFormatterTest {

	@Test
	public void showsTheFieldsDecimalsGroupedInViewAndPlainForEditing() {
		// With two decimals, 1234.5 is padded to 1,234.50 and 0.049 rounds to 0.05; parse also
		// accepts grouped input.
		NumberFormatter formatter = new NumberFormatter(2);
		assertEquals("1,234.50", formatter.formatValue(1234.5));
		assertEquals("0.05", formatter.formatValue(0.049));
		assertEquals(1234.5, formatter.parse("1,234.5"), 0);

		// With grouping off, the same value shows as 1234.50 and plain input still parses.
		formatter.setGrouping(false);
		assertEquals("1234.50", formatter.formatValue(1234.5));
		assertEquals(12.5, formatter.parse("12.5"), 0);
	}

	@Test
	public void unparsableInputGivesNoValue() {
		// Text that is not a number parses to null instead of throwing.
		assertNull(new NumberFormatter(0).parse("twelve"));
	}
}
