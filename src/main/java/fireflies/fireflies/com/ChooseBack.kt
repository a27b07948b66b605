/*
 * Lets the user browse twelve backgrounds and save one: onCreate builds image paths for the
 * current orientation, sizes the panel with scaleSize and adds a header, an arrow row with a
 * preview, and a Set button. The arrows move currentIndex with wraparound and reload the preview
 * through Glide. Only the Set button stores currentIndex and flags AppPrefs as dirty; closing
 * through the header saves nothing.
 */
package fireflies.fireflies.com

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide

class ChooseBack : Activity() {

    private val backgrounds = arrayListOf<String>()
    private var currentIndex: Int = 0
    private var screenHeight: Float = 0f
    private var screenWidth: Float = 0f
    private lateinit var settings: AppPrefs
    private lateinit var buttonBuilder: ViewBuilder

    @SuppressLint("ClickableViewAccessibility")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.background)

        settings = AppPrefs.instance.get(this)
        // Must lie in 0..11, since it indexes the twelve-entry list directly when the preview
        // first loads.
        currentIndex = settings.backgroundChoice.selectedIndex

        val metrics = resources.displayMetrics
        screenHeight = metrics.heightPixels.toFloat()
        screenWidth = metrics.widthPixels.toFloat()
        // A square screen counts as landscape, so it uses the l/ images.
        val isLandscape = screenWidth >= screenHeight

        buttonBuilder = ViewBuilder(this)

        for (i in 0..11) {
            val prefix = if (isLandscape) "l/" else "p/"
            backgrounds.add(prefix + i)
        }

        val rlBG = findViewById<RelativeLayout>(R.id.background_layout)!!
        val rlBGP = rlBG.layoutParams

        rlBGP.height = (scaleSize(if (isLandscape) 365f else 500f)).toInt()
        rlBGP.width = (if (isLandscape) scaleSize(600.0f) else screenWidth * 0.87f).toInt()

        rlBG.layoutParams = rlBGP

        val header = HeaderBuilder(this)
            .createHeader(rlBG, "Change background") {
                finish()
            }

        // buttonBuilderでレイアウト作成
        val arrowLayout = buttonBuilder.createLinearLayout(rlBG,
            buttonBuilder.layoutWidth(), buttonBuilder.layoutHeight(),
            right = 25f, rules = intArrayOf(buttonBuilder.belowRule(), header.id, buttonBuilder.centerHorizontalRule(), 0),
        )
        val leftArrow = buttonBuilder.createView(buttonBuilder.imageViewType(), arrowLayout,
            width = 33f, height = 52.8f,
            image = "drawables/arrow.png") { }
        leftArrow.rotation = 180f

        val imageView = buttonBuilder.createView(buttonBuilder.imageViewType(), arrowLayout,
            width = if (isLandscape) 300f else 200f,
            height = if (isLandscape) 200f else 330f,
            right = 5f, backColor = "#ffffff") { }

        val rightArrow = buttonBuilder.createView(buttonBuilder.imageViewType(), arrowLayout,
            width = 33f, height = 52.8f,
            right = 5f,
            image = "drawables/arrow.png") { }

        fun loadImage(str: String) {
            // Each call starts a new request into the same ImageView; Glide replaces a pending
            // request on that target, so quick taps end on the latest image.
            Glide.with(this)
                .asBitmap()
                .load(BitmapLoader().options(this, str))
                .into(imageView as ImageView)
        }
        loadImage(backgrounds[currentIndex])

        leftArrow.setOnClickListener {
            // Wraps from the first image to the last: 0 becomes 12, then 11.
            if (currentIndex == 0)
                currentIndex = backgrounds.size
            currentIndex -= 1
            loadImage(backgrounds[currentIndex])
        }

        rightArrow.setOnClickListener {
            currentIndex += 1
            // Wraps from the last image back to the first: 11 becomes 12, then 0.
            if (currentIndex == backgrounds.size)
                currentIndex = 0
            loadImage(backgrounds[currentIndex])
        }

        // View.setForeground exists only from API 23, so older devices show the arrows without the
        // ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            leftArrow.foreground = resources.getDrawable(R.drawable.ripple_gray, theme)
            rightArrow.foreground = resources.getDrawable(R.drawable.ripple_gray, theme)
        }

        buttonBuilder.createButton(buttonBuilder.buttonType(), rlBG, buttonBuilder.buttonStyle(),
            width = 160f,
            bottom = if (isLandscape) 20f else 30f, rules = intArrayOf(buttonBuilder.belowRule(), arrowLayout.id, buttonBuilder.centerHorizontalRule(), 0),
            textSize = 20f, text = "Set", onLaidOut = true)
        {
            settings.backgroundChoice.selectedIndex = currentIndex
            AppPrefs.dirty = true
            finish()
        }
    }

    /**
     * Scales by screen height; above an aspect ratio of 2.056 the extra factor shrinks the result,
     * and both branches agree at that ratio. Example: 1920x1080 gives ratio 1.78, so
     * scaleSize(500) = 500 * 0.001458333 * 1920 ≈ 1400 px; 2400x1080 gives ratio 2.22 and factor
     * 0.834, so about 1459 px.
     */
    private fun scaleSize(coefficient: Float) = if (screenHeight / screenWidth <= 2.056f)
        coefficient * 0.001458333f * screenHeight
    else
        coefficient * 0.001458333f * screenHeight * (3.056f - screenHeight / screenWidth)

}
