/*
 * Checks k's regionMatches: case matters only without ignoreCase, and a region that runs past the
 * string gives false.
 */
package c.s

import c.s.k.Companion.regionMatches
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class KTest {

    @Test
    fun regionMatchesIgnoresCaseAndGivesFalseOutOfRange() {
        assertTrue("Fireflies".regionMatches(4, "xFLIES", 1, 5, true))
        assertFalse("Fireflies".regionMatches(4, "xFLIES", 1, 5, false))
        // 7 + 5 = 12 overruns the nine characters of "Fireflies".
        assertFalse("Fireflies".regionMatches(7, "xFLIES", 1, 5, true))
    }
}
