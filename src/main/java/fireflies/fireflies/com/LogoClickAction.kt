package fireflies.fireflies.com

/**
 * Action for the logo view; invoking it has no effect.
 */
object LogoClickAction: (() -> Unit) {

    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
        // Nothing to do here
    }

}
