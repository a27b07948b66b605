package fireflies.fireflies.com

/**
 * Shared action for views that need no response; invoking it changes nothing.
 */
object EmptyAction: (() -> Unit) {

    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
        // Nothing to do here
    }

}
