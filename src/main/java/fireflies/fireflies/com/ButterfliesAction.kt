package fireflies.fireflies.com

/**
 * No-op action attached to the butterflies row; invoking it changes nothing.
 */
object ButterfliesAction: (() -> Unit) {

    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
        // Nothing to do here
    }

}
