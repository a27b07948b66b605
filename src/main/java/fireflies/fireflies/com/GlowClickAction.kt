package fireflies.fireflies.com

/**
 * Action for the glow circle; invoking it has no effect.
 */
object GlowClickAction: (() -> Unit) {

    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
        // Nothing to do here
    }

}
