package fireflies.fireflies.com

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

/**
 * Builds the views of every screen. Float sizes and margins are design units, scaled by the screen
 * height like LayoutContext.scale; an Int width or height is used as it is.
 */
class ViewBuilder(private val context: Context) {

    private var screenHeight = 0f
    private var screenWidth = 0f

    /** The settings list started by [prepare]: each row in it goes below the row before. */
    private var list: ViewGroup? = null
    private var lastRowId = 0
    private val toggleActions = HashMap<Int, () -> Boolean>()

    private val hintId = View.generateViewId()
    private val soundId = View.generateViewId()
    private val butterfliesId = View.generateViewId()
    private val backgroundId = View.generateViewId()

    init {
        refresh()
    }

    /** Reads the screen size again, e.g. after a rotation. */
    fun refresh() {
        screenHeight = context.resources.displayMetrics.heightPixels.toFloat()
        screenWidth = context.resources.displayMetrics.widthPixels.toFloat()
    }

    fun imageViewType() = 0
    fun textViewType() = 1
    fun buttonType() = 2
    fun buttonStyle() = android.R.attr.buttonStyle

    fun centerVerticalRule() = RelativeLayout.CENTER_VERTICAL
    fun centerHorizontalRule() = RelativeLayout.CENTER_HORIZONTAL
    fun alignStartRule() = RelativeLayout.ALIGN_START
    fun alignBottomRule() = RelativeLayout.ALIGN_BOTTOM
    fun belowRule() = RelativeLayout.BELOW

    fun fullSize() = ViewGroup.LayoutParams.MATCH_PARENT
    fun layoutWidth() = ViewGroup.LayoutParams.WRAP_CONTENT
    fun layoutHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    fun hintId() = hintId
    fun soundId() = soundId
    fun butterfliesId() = butterfliesId
    fun backgroundId() = backgroundId

    fun prepare(layout: ViewGroup) {
        list = layout
        lastRowId = 0
    }

    /**
     * Makes an image or a text row, adds it to [parent] and runs [action] on a click. A row with
     * [preference] shows that switch and flips it on a click; a row with [checked] shows that state.
     */
    fun createView(
        type: Int, parent: ViewGroup, id: Int = View.generateViewId(),
        size: Float? = null, width: Number? = null, height: Number? = null,
        layoutWidth: Float? = null, layoutHeight: Float? = null,
        marginLeft: Float = 0f, marginTop: Float = 0f, marginBottom: Float = 0f, right: Float = 0f,
        rules: IntArray = IntArray(0), image: String = "",
        text: String = "", textSize: Float = 20f, colorHex: String = "#202020", backColor: String? = null,
        preference: AppPrefs.Switch? = null, checked: Boolean? = null,
        action: () -> Unit
    ): View {
        val view = newView(type, switch = preference != null || checked != null)
        view.id = id
        if (view is ImageView && image.isNotEmpty()) {
            view.setImageBitmap(context.assets.open(image).use { BitmapFactory.decodeStream(it) })
        }
        if (view is TextView) {
            view.text = text
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(textSize))
            view.setTextColor(Color.parseColor(colorHex))
            view.gravity = Gravity.CENTER_VERTICAL
            val padding = scale(12f).toInt()
            view.setPadding(padding, padding, padding, padding)
        }
        if (view is Checkable) {
            view.isChecked = preference?.isOn() ?: checked!!
        }
        backColor?.let { view.setBackgroundColor(Color.parseColor(it)) }

        val defaultWidth = if (type == textViewType()) fullSize() else layoutWidth()
        val params = layoutParams(parent, dimension(width ?: layoutWidth ?: size, defaultWidth),
            dimension(height ?: layoutHeight ?: size, layoutHeight()), rules)
        params.setMargins(scale(marginLeft).toInt(), scale(marginTop).toInt(), scale(right).toInt(), scale(marginBottom).toInt())
        view.setOnClickListener {
            if (preference != null) {
                preference.setOn(!preference.isOn())
                (view as Checkable).isChecked = preference.isOn()
                AppPrefs.dirty = true
            }
            toggleActions[view.id]?.let { toggle -> (view as Checkable).isChecked = toggle() }
            action()
        }
        addRow(parent, view, params)
        return view
    }

    /** A click on the row [id] shows the state that [action] returns. */
    fun setToggleAction(id: Int, action: () -> Boolean) {
        toggleActions[id] = action
    }

    /** A label row and a slider below it, over [range], that reads and stores through [valueListener]. */
    fun addSlider(layout: ViewGroup, label: String, range: FloatArray, valueListener: AppPrefs.IntValueListener) {
        createView(textViewType(), layout, text = label, action = EmptyAction)
        val slider = SliderView(context)
        slider.id = View.generateViewId()
        slider.copyRange(range)
        slider.intListener = valueListener
        val params = layoutParams(layout, fullSize(), scale(45f).toInt(), IntArray(0))
        params.setMargins(scale(15f).toInt(), 0, scale(15f).toInt(), 0)
        addRow(layout, slider, params)
    }

    fun createLinearLayout(parent: ViewGroup, width: Int, height: Int, right: Float = 0f,
                           rules: IntArray = IntArray(0)): LinearLayout {
        val layout = LinearLayout(context)
        layout.id = View.generateViewId()
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        val params = layoutParams(parent, width, height, rules)
        params.rightMargin = scale(right).toInt()
        addRow(parent, layout, params)
        return layout
    }

    /** A button in [style]; with [onLaidOut] it is added once [parent] has been laid out. */
    fun createButton(type: Int, parent: ViewGroup, style: Int, width: Float, bottom: Float, rules: IntArray,
                     textSize: Float, text: String, onLaidOut: Boolean, action: () -> Unit): Button {
        val button = newView(type, style) as Button
        button.id = View.generateViewId()
        button.text = text
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(textSize))
        button.setOnClickListener { action() }
        val params = layoutParams(parent, scale(width).toInt(), layoutHeight(), rules)
        params.bottomMargin = scale(bottom).toInt()
        if (onLaidOut) {
            parent.post { addRow(parent, button, params) }
        } else {
            addRow(parent, button, params)
        }
        return button
    }

    /** Places a MenuPanel below the last row. */
    fun panelConfig(): RelativeLayout.LayoutParams {
        val params = RelativeLayout.LayoutParams(fullSize(), layoutHeight())
        if (lastRowId != 0) {
            params.addRule(RelativeLayout.BELOW, lastRowId)
        }
        params.topMargin = scale(20f).toInt()
        return params
    }

    private fun newView(type: Int, style: Int = 0, switch: Boolean = false): View = when (type) {
        imageViewType() -> ImageView(context)
        buttonType() -> Button(context, null, style)
        else -> if (switch) Switch(context) else TextView(context)
    }

    /** Rules are pairs of verb and anchor id; an anchor of 0 means the verb alone. */
    private fun layoutParams(parent: ViewGroup, width: Int, height: Int, rules: IntArray): ViewGroup.MarginLayoutParams {
        if (parent !is RelativeLayout) {
            return LinearLayout.LayoutParams(width, height)
        }
        val params = RelativeLayout.LayoutParams(width, height)
        for (i in rules.indices step 2) {
            if (rules[i + 1] == 0) params.addRule(rules[i]) else params.addRule(rules[i], rules[i + 1])
        }
        if (parent === list && lastRowId != 0) {
            params.addRule(RelativeLayout.BELOW, lastRowId)
        }
        return params
    }

    private fun addRow(parent: ViewGroup, view: View, params: ViewGroup.LayoutParams) {
        view.layoutParams = params
        parent.addView(view)
        if (parent === list) {
            lastRowId = view.id
        }
    }

    private fun dimension(value: Number?, default: Int): Int = when (value) {
        null -> default
        is Int -> value
        else -> scale(value.toFloat()).toInt()
    }

    // The same scale as LayoutContext's: by the screen height, shrunk past a 2.056 ratio
    private fun scale(size: Float): Float = if (screenHeight / screenWidth <= 2.056f)
        size * 0.001458333f * screenHeight
    else
        size * 0.001458333f * screenHeight * (3.056f - screenHeight / screenWidth)
}
