package c.s

/**
 * Adds no members to e, so it behaves exactly like e; k extends it.
 */
open class j : e() {
}
