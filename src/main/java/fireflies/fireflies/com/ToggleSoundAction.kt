/*
 * Flips the stored sound setting, marks AppPrefs dirty and returns the new on or off state.
 */
package fireflies.fireflies.com

class ToggleSoundAction(private val appPrefs: AppPrefs): (() -> Boolean) {

    override fun invoke(): Boolean {
        return toggleSound()
    }

    fun toggleSound(): Boolean {
        appPrefs.sound().setOn(!appPrefs.sound().isOn())
        AppPrefs.dirty = true
        return appPrefs.sound().isOn()
    }

}
