package fireflies.fireflies.com

/**
 * Action for the title text; invoking it has no effect.
 */
object TitleClickAction: (() -> Unit) {

    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
        // Nothing to do here
    }

}
