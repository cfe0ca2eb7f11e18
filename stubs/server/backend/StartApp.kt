// The start command (see README): starts the backend stand-in with the sample catalogue, launches
// MainActivity under Robolectric, prints the texts that the screen shows and saves a screenshot
// to target/start.png. Run by surefire: mvn test -Dtest=StartApp
package backend

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.zalvatro.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = BackendStandIn.start(File(System.getProperty("catalogue", "stubs/catalogue.json")))
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
                // The start check answers first; wait until the screen after it has settled.
                compose.waitUntil(10_000) { compose.onAllNodes(texts).fetchSemanticsNodes().size > 1 }
                Thread.sleep(1000)
                compose.waitForIdle()
                compose.onAllNodes(texts).fetchSemanticsNodes().forEach { println(it.config[SemanticsProperties.Text].joinToString(" ")) }
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("Screenshot: target/start.png")
            }
        } finally {
            backend.stop()
        }
    }
}
