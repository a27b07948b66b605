package fireflies.fireflies.com

/**
 * Action for the white disk; invoking it has no effect.
 */
object RingClickAction: (() -> Unit) {

    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
        // Nothing to do here
    }

}
