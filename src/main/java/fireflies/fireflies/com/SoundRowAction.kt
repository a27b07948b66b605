package fireflies.fireflies.com

/**
 * No-op row action; the sound toggle itself goes through setToggleAction.
 */
object SoundRowAction: (() -> Unit) {

    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
        // Nothing to do here
    }

}
