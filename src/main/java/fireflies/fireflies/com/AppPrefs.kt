package fireflies.fireflies.com

import android.content.Context
import android.content.SharedPreferences

/**
 * The settings shared by the screens and the wallpaper, kept in the app's SharedPreferences so
 * that they outlive the process.
 */
class AppPrefs private constructor(context: Context) {

    private val store: SharedPreferences =
        context.applicationContext.getSharedPreferences("fireflies", Context.MODE_PRIVATE)

    interface IntValueListener {
        fun getValue(): Int
        fun setValue(value: Int)
    }

    interface FloatValueListener {
        fun getValue(): Float
        fun setValue(value: Float)
    }

    /** An on/off setting stored under [key]. */
    inner class Switch(private val key: String, private val default: Boolean) {
        fun isOn(): Boolean = store.getBoolean(key, default)
        fun setOn(on: Boolean) = store.edit().putBoolean(key, on).apply()
    }

    inner class BackgroundChoice {
        /** The chosen background, 0..11. */
        var selectedIndex: Int
            get() = store.getInt("background", 0)
            set(value) = store.edit().putInt("background", value).apply()
    }

    inner class AdSettings {
        var adsEnabled: Boolean
            get() = store.getBoolean("adsEnabled", true)
            set(value) = store.edit().putBoolean("adsEnabled", value).apply()
    }

    private val sound = Switch("sound", true)
    private val tapHint = Switch("tapHint", true)
    private val butterflies = Switch("butterflies", true)
    private val settingsLaunched = Switch("settingsLaunched", false)

    private val fireflyCount = object : IntValueListener {
        override fun getValue(): Int = store.getInt("fireflyCount", 80)
        override fun setValue(value: Int) = store.edit().putInt("fireflyCount", value).apply()
    }

    val backgroundChoice = BackgroundChoice()
    val adSettings = AdSettings()

    /** Screens that decide what leaving the launcher does. */
    val plainExitScreen = 0
    val firstAdScreen = 1
    val secondAdScreen = 2

    var currentScreen: Int
        get() = store.getInt("currentScreen", plainExitScreen)
        set(value) = store.edit().putInt("currentScreen", value).apply()

    fun sound() = sound
    fun tapHint() = tapHint
    fun butterflies() = butterflies

    /** The number of fireflies, 40..130. */
    fun fireflyCount(): IntValueListener = fireflyCount

    fun isSettingsLaunched(): Boolean = settingsLaunched.isOn()
    fun setSettingsLaunched(launched: Boolean) = settingsLaunched.setOn(launched)

    /** Stores the time of the wallpaper's last load. */
    fun setLoadTime(time: Long) = store.edit().putLong("loadTime", time).apply()

    companion object {
        val instance = SynchronizedLazy<AppPrefs, Context> { AppPrefs(it) }

        /** Set when a setting that the wallpaper shows changes; the wallpaper then reloads. */
        @Volatile
        var dirty: Boolean = false

        fun getInstance(context: Context): AppPrefs = instance.get(context)
    }
}
