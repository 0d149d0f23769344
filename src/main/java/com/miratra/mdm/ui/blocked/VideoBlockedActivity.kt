/*
 * Shows the video-blocked screen in its own activity under MiraTraTheme, and the screen's close
 * callback finishes the activity.
 */
package com.miratra.mdm.ui.blocked

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.miratra.mdm.ui.theme.MiraTraTheme
import com.miratra.mdm.utils.locale.AppLocaleManager

class VideoBlockedActivity : ComponentActivity() {
    /**
     * Wrapping the context before calling super means this activity's resources and strings come
     * from the context that AppLocaleManager returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLocaleManager.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this
        setContent {
            MiraTraTheme {
                VideoBlockedScreen({ activity.finish() })
            }
        }
    }
}
