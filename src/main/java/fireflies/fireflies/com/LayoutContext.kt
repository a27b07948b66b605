/*
 * Builds the main screen as a full-screen RelativeLayout of views made through ViewBuilder, each
 * wired to a click callback. A large radial-gradient glow sits behind a smaller white disc. A
 * RingSpinner of the disc's size is aligned over the disc, then a logo image and a title text
 * below the glow are added. Pixel sizes computed here pass through scale, so they follow the
 * screen height and shrink on tall screens.
 */
package fireflies.fireflies.com

import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.RelativeLayout

class LayoutContext(context: Context): ContextWrapper(context) {

    private val viewFactory: ViewBuilder = ViewBuilder(this)
    /**
     * Read once at construction, because these are vals.
     */
    private val screenHeight: Float = resources.displayMetrics.heightPixels.toFloat()
    private val screenWidth: Float = resources.displayMetrics.widthPixels.toFloat()

    fun createLayout(): RelativeLayout {

        val relativeLayout = RelativeLayout(this)

        relativeLayout.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        // The glow and disc are created first because later views use their ids as anchors in
        // their rules.
        val glowView = viewFactory.createView(
            viewFactory.imageViewType(), relativeLayout,
            size = 300f,
            rules = intArrayOf(viewFactory.centerVerticalRule(), 0, viewFactory.centerHorizontalRule(), 0),
            image = "",
            action = GlowClickAction)
        val centerCircleGradient = GradientDrawable()
        centerCircleGradient.shape = GradientDrawable.RADIAL_GRADIENT
        centerCircleGradient.setGradientCenter(0.5f, 0.5f)
        // 150 is half of the 300 size given to the glow, so the gradient reaches the view's edge.
        centerCircleGradient.gradientRadius = scale(150f)
        centerCircleGradient.gradientType = GradientDrawable.RADIAL_GRADIENT
        // The fill runs from a translucent gray centre to an opaque white edge.
        centerCircleGradient.colors = intArrayOf(0xaabbbbbb.toInt(), 0xffffffff.toInt())
        glowView.background = centerCircleGradient

        val protectiveView = viewFactory.createView(
            viewFactory.imageViewType(), relativeLayout,
            size = 190f,
            rules = intArrayOf(viewFactory.centerVerticalRule(), 0, viewFactory.centerHorizontalRule(), 0),
            image = "",
            action = RingClickAction)
        val gradient = GradientDrawable()
        gradient.shape = GradientDrawable.RADIAL_GRADIENT
        gradient.setGradientCenter(0.5f, 0.5f)
        gradient.gradientRadius = scale(150f)
        gradient.gradientType = GradientDrawable.RADIAL_GRADIENT
        // setColor gives the disc a single solid opaque white fill.
        gradient.setColor(0xffffffff.toInt())
        protectiveView.background = gradient

        // The ring is built by hand, not through the factory, so it needs its own layout params
        // and id.
        val ring = RingSpinner(this)
        val layoutParams = RelativeLayout.LayoutParams(
            scale(190f).toInt(),
            scale(190f).toInt()
        )
        // The ring uses the same scaled 190 size and is aligned to the disc's start and bottom
        // edges, so it covers the disc exactly.
        layoutParams.addRule(RelativeLayout.ALIGN_START, protectiveView.id)
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, protectiveView.id)
        ring.layoutParams = layoutParams
        ring.color = "#f05564"
        ring.barWidth = scale(1.8f)
        // A generated id lets other views refer to the ring.
        ring.id = View.generateViewId()
        ring.setupPaints()
        relativeLayout.addView(ring)

        viewFactory.createView(
            viewFactory.imageViewType(), relativeLayout,
            layoutWidth = 72.24f, layoutHeight = 140f,
            marginLeft = 65f, marginBottom = 27f,
            rules = intArrayOf(viewFactory.alignStartRule(), protectiveView.id, viewFactory.alignBottomRule(), protectiveView.id),
            image = "drawables/logo.png",
            action = LogoClickAction)

        // The title is centred horizontally just below the glow.
        viewFactory.createView(
            viewFactory.textViewType(), relativeLayout,
            height = RelativeLayout.LayoutParams.WRAP_CONTENT,
            width = RelativeLayout.LayoutParams.WRAP_CONTENT,
            marginLeft = 65f, marginBottom = 27f,
            rules = intArrayOf(viewFactory.belowRule(), glowView.id, viewFactory.centerHorizontalRule(), 0),
            image = "",
            text = getString(R.string.Logo),
            textSize = 23f, colorHex = "#C7C7C6",
            action = TitleClickAction)

        return relativeLayout

    }

    // Scales a size by the screen height, shrinking it on screens taller than 2.056:1
    private fun scale(size: Float): Float {
        // Example: at 1080x2220 the ratio is about 2.056, so 150 becomes 150*0.001458333*2220 ≈
        // 485.6. At 1080x2400 the ratio is about 2.222, giving a factor of 3.056-2.222 ≈ 0.834, so
        // 150 becomes about 437.8. The two branches meet at ratio 2.056, where the factor is 1.
        return if (screenHeight / screenWidth <=2.056f) {
            size * 0.001458333f * screenHeight
        } else {
            size * 0.001458333f * screenHeight * (3.056f - screenHeight / screenWidth)
        }
    }

}
