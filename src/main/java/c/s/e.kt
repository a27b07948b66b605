/*
 * Declares an open class that extends d_2 without adding members.
 */
package c.s

open class e : d_2() {
}
