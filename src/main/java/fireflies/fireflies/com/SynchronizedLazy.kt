/*
 * Builds a value once from the first call's argument and caches it, using double-checked locking
 * on a volatile field. Later calls return the cached value and ignore their argument.
 */
package fireflies.fireflies.com

open class SynchronizedLazy<out T, in A : Any>(creator: ((A) -> T)) {

    private var creator: ((A) -> T)? = creator
    @Volatile private var value: T? = null

    fun get(arg: A): T {
        val current = value
        if (current != null) {
            return current
        }

        synchronized(this) {
            val current1 = value
            if (current1 != null) {
                return current1
            }
            val creator = creator!!
            val new = creator(arg)
            value = new
            // The creator is released once it has been used.
            this.creator = null
            return new
        }
    }

}
