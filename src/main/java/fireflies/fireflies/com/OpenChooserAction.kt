/*
 * Wraps a context as a no-argument callback that, when invoked, starts the ChooseBack activity.
 */
package fireflies.fireflies.com

import android.content.Context
import android.content.Intent

class OpenChooserAction(private val context: Context): (() -> Unit) {

    override fun invoke() {
        openChooser()
    }

    fun openChooser(){

        val intent = Intent(context, ChooseBack::class.java)
        context.startActivity(intent)

    }

}
