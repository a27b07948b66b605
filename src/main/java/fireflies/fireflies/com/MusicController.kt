package fireflies.fireflies.com

import android.content.Context
import com.badlogic.gdx.Gdx

/**
 * The wallpaper's looping music: it plays while the sound setting is on and the screen is on.
 */
class MusicController(context: Context) {

    private val prefs = AppPrefs.getInstance(context)
    private val music = Gdx.audio.newMusic(Gdx.files.internal("music.wav"))
    private var paused = false

    init {
        music.isLooping = true
    }

    /** Called each frame. */
    fun update() {
        if (prefs.sound().isOn() && !paused) {
            if (!music.isPlaying) {
                music.play()
            }
        } else {
            music.pause()
        }
    }

    /** Paused while the screen is off. */
    fun setPaused(paused: Boolean) {
        this.paused = paused
        if (paused) {
            music.pause()
        }
    }

    fun dispose() {
        music.dispose()
    }
}
