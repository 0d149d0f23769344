package com.miratra.mdm

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import com.miratra.mdm.ui.composedNodes
import com.miratra.mdm.ui.text
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command: opens the app as a device's launcher would, with the manifest's
 * application and launcher activity and the real Hilt component, prints the texts of the first
 * screen and writes it to target/start-screen.png. Not a test: `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MiraTraApplication::class)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Animations off, as in developer options: Compose then ends its endless animations, which
        // would keep Robolectric's main looper busy forever.
        Settings.Global.putFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val component = context.packageManager.resolveActivity(launcher, 0)!!.activityInfo
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher.setClassName(component.packageName, component.name))
            .setup().get()
        // The first screen's texts come in one after another within its first seconds (delays that
        // run on the clock of this machine).
        repeat(20) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
        val view = activity.window.decorView
        composedNodes(view).map { it.text() }.filter { it.isNotBlank() }.forEach { println(it) }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
