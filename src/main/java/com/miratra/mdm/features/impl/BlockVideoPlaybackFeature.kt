/*
 * Hands the toggle to PersistentPreferredActivityCoordinator, then on ON checks that video intents
 * now resolve to the blocker and throws PolicyRefusedException if they don't. The state reads as
 * on only while a block is both requested and actually resolving, so a request the system ignores
 * reports off.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.policy.PersistentPreferredActivityCoordinator

/**
 * Sends video VIEW intents to the video-blocked screen, through a persistent preferred activity.
 * Active only while video intents really resolve there.
 */
object BlockVideoPlaybackFeature : ProtectionFeature {

    override val id: String = "block_video_playback"
    override val titleRes: Int = R.string.feature_video_playback_title
    override val descriptionRes: Int = R.string.feature_video_playback_description
    override val iconRes: Int = R.drawable.ic_video_off

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // Runs for both ON and OFF; only enabling is checked afterwards, and disabling returns
        // without a check.
        PersistentPreferredActivityCoordinator.setVideoViewsBlocked(context, dpm, admin, enable)
        // The resolution check comes after the set call because it inspects what the system
        // resolves now.
        if (enable && !PersistentPreferredActivityCoordinator.videoViewsResolveToBlocker(context)) {
            throw PolicyRefusedException(R.string.settings_error_video_playback_refused, "Video intents do not reach the blocker")
        }
    }

    /**
     * The && short-circuits: when no block is requested the resolve check is skipped and the
     * result is false.
     */
    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean =
        PersistentPreferredActivityCoordinator.isVideoViewsBlockRequested(context) &&
            PersistentPreferredActivityCoordinator.videoViewsResolveToBlocker(context)
}
