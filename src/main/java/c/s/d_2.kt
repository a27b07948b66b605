/*
 * Declares an empty open class with no members, usable as a base type.
 */
package c.s

open class d_2 {
}
