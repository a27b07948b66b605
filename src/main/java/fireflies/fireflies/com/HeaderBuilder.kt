package fireflies.fireflies.com

import android.app.Activity
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.RelativeLayout

/**
 * Builds a screen's header: a bar across the top with a back control and the title.
 */
class HeaderBuilder(private val activity: Activity) {

    /** Returns the bar, which has a new id; the back control runs [onBackPressed]. */
    fun createHeader(root: RelativeLayout, title: String, onBackPressed: () -> Unit): LinearLayout {
        val builder = ViewBuilder(activity)
        val bar = builder.createLinearLayout(root, builder.fullSize(), builder.layoutHeight())
        bar.setBackgroundColor(Color.parseColor("#117b96"))
        builder.createView(builder.textViewType(), bar,
            width = builder.layoutWidth(), height = builder.layoutHeight(), right = 20f,
            text = "Back", textSize = 22f, colorHex = "#ffffff", action = onBackPressed)
        builder.createView(builder.textViewType(), bar,
            width = builder.layoutWidth(), height = builder.layoutHeight(),
            text = title, textSize = 24f, colorHex = "#ffffff", action = EmptyAction)
        return bar
    }
}
