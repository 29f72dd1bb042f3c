package io.intercom.android.sdk.example

import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.drawToBitmap
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the example under Robolectric and saves what it shows: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h1400dp-xhdpi")
class ExampleRun {
    @get:Rule
    val rule = createAndroidComposeRule<ExampleActivity>()

    @Test
    fun show() {
        // Images load off the main thread; give them time to land before drawing.
        repeat(10) {
            rule.waitForIdle()
            Thread.sleep(100)
        }
        val bitmap = rule.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).drawToBitmap()
        val out = File("target/example.png").absoluteFile
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Example saved to $out")
    }
}
