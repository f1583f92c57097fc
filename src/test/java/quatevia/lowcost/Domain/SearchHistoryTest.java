/*
 * Checks that SearchHistory.getFormattingPrice groups digits by thousands under the Korean locale
 * and leaves 990 ungrouped.
 */
package quatevia.lowcost.Domain;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class SearchHistoryTest {

    @Test
    public void pricesAreGroupedByThousandsInTheKoreanLocale() {
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide, so the finally block puts it back for later tests.
        Locale.setDefault(Locale.KOREA);
        try {
            assertEquals("1,234,567", new SearchHistory("milk", "Milk", null, 1234567).getFormattingPrice());
            assertEquals("990", new SearchHistory("milk", "Milk", null, 990).getFormattingPrice());
        } finally {
            Locale.setDefault(before);
        }
    }
}
