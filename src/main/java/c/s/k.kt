/*
 * Adds a static String extension that compares two string regions, calling the case-sensitive or
 * case-insensitive java.lang.String regionMatches overload according to ignoreCase.
 */
package c.s

open class k : j() {

    companion object {
        @JvmStatic
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        fun String.regionMatches(thisOffset: Int, other: String, otherOffset: Int, length: Int, ignoreCase: Boolean): Boolean {
            if (!ignoreCase) {
                return (this as java.lang.String).regionMatches(thisOffset, other, otherOffset, length)
            } else {
                return (this as java.lang.String).regionMatches(ignoreCase, thisOffset, other, otherOffset, length)
            }
        }
    }
}
