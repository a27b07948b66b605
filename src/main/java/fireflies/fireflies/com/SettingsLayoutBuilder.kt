/*
 * Fills a settings layout through ViewBuilder with a tap hint, a sound row, a butterflies row, a
 * firefly count slider and a background row that opens the chooser. Each row takes its starting
 * state from AppPrefs as it is built.
 */
package fireflies.fireflies.com

import android.content.Context
import android.widget.RelativeLayout

class SettingsLayoutBuilder {

    fun addSettingsRows(viewsLayout: RelativeLayout, viewBuilder: ViewBuilder, context: Context) {

        val appPrefs: AppPrefs = AppPrefs.getInstance(context)

        // prepare is called once, before any row is added.
        viewBuilder.prepare(viewsLayout)

        viewBuilder.createView(viewBuilder.textViewType(), viewsLayout, viewBuilder.hintId(),
            marginTop = 25f,
            text = "  Double tap for settings", preference = appPrefs.tapHint(), action = EmptyAction)

        val soundView = viewBuilder.createView(viewBuilder.textViewType(), viewsLayout, viewBuilder.soundId(),
            layoutWidth = 150f,
            text = "  Sound", checked = appPrefs.sound().isOn(), action = SoundRowAction)
        // The toggle is bound by the sound row's id, so this must follow that row's creation.
        viewBuilder.setToggleAction(soundView.id, ToggleSoundAction(appPrefs))

        viewBuilder.createView(viewBuilder.textViewType(), viewsLayout, viewBuilder.butterfliesId(),
            layoutWidth = 150f,
            text = "  Butterflies", preference = appPrefs.butterflies(), action = ButterfliesAction)

        // The slider spans 40 to 130 and is tied to the fireflyCount preference.
        viewBuilder.addSlider(viewsLayout, "  Fireflies Nr", floatArrayOf(40f, 130f), valueListener = appPrefs.fireflyCount())

        viewBuilder.createView(viewBuilder.textViewType(), viewsLayout, viewBuilder.backgroundId(), text = "Background",
            action = OpenChooserAction(context))

    }

}
