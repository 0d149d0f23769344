/*
 * Opens a checkout URL only in an installed external browser app, never in this app or in a
 * handler that is not a browser. open first checks the URL with RemovalPaymentUrlPolicy, then
 * keeps the activities that can view it and whose package also answers the browser selector. Those
 * matches are deduplicated, sorted by package and class name, and turned into explicit intents, so
 * one match launches directly and several are offered through a chooser. A missing browser,
 * ActivityNotFoundException and SecurityException each become a RemovalPaymentBrowserResult value.
 */
package com.miratra.mdm.removal

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build

object RemovalPaymentBrowserLauncher {
    fun open(
        context: Context,
        checkoutUrl: String?,
        chooserTitle: String
    ): RemovalPaymentBrowserResult {
        // A null URL, or one the policy rejects, returns NO_EXTERNAL_BROWSER before any package
        // query; CATEGORY_BROWSABLE limits matches to activities that accept links.
        val viewIntent = checkoutUrl
            ?.takeIf(RemovalPaymentUrlPolicy::isInitialCheckoutUrl)
            ?.let { url ->
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
            }
            ?: return RemovalPaymentBrowserResult.NO_EXTERNAL_BROWSER

        val packageManager = context.packageManager
        // Packages that answer the browser selector count as external browsers.
        val browserPackageNames = queryHandlers(
            packageManager,
            Intent.makeMainSelectorActivity(
                Intent.ACTION_MAIN,
                Intent.CATEGORY_APP_BROWSER
            ),
            0L
        ).mapNotNull { candidate -> candidate.activityInfo?.packageName }.toSet()
        // MATCH_DEFAULT_ONLY keeps only the activities that would answer an implicit view of this
        // URL.
        val candidateIntents = queryHandlers(
            packageManager,
            viewIntent,
            PackageManager.MATCH_DEFAULT_ONLY.toLong()
        ).asSequence()
            .filter { candidate ->
                val activity = candidate.activityInfo
                // Leaving out this app's own package keeps the checkout from loading inside it,
                // and exported is required because another app's private activity cannot be
                // started.
                activity != null &&
                    activity.packageName != context.packageName &&
                    browserPackageNames.contains(activity.packageName) &&
                    activity.enabled &&
                    activity.exported
            }
            .distinctBy { candidate ->
                val activity = candidate.activityInfo
                "${activity.packageName}/${activity.name}"
            }
            .sortedWith(
                compareBy<ResolveInfo> { candidate -> candidate.activityInfo.packageName }
                    .thenBy { candidate -> candidate.activityInfo.name }
            )
            .map { candidate ->
                val activity = candidate.activityInfo
                // Copying viewIntent and then setting the component makes each entry explicit, so
                // the system cannot send it to a different handler.
                Intent(viewIntent).setComponent(ComponentName(activity.packageName, activity.name))
            }
            .toList()

        if (candidateIntents.isEmpty()) {
            return RemovalPaymentBrowserResult.NO_EXTERNAL_BROWSER
        }

        // For example, with browsers sorted as a.browser and b.browser, the a.browser intent
        // becomes the chooser target and the b.browser intent is added as an initial intent, so
        // both are listed.
        val launchIntent = if (candidateIntents.size == 1) {
            candidateIntents.single()
        } else {
            Intent.createChooser(candidateIntents.first(), chooserTitle).apply {
                putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    candidateIntents.drop(1).toTypedArray()
                )
            }
        }
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context !is Activity) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // OPENED means only that startActivity returned, not that the payment was completed.
        return try {
            context.startActivity(launchIntent)
            RemovalPaymentBrowserResult.OPENED
        } catch (_: ActivityNotFoundException) {
            RemovalPaymentBrowserResult.LAUNCH_FAILED
        } catch (_: SecurityException) {
            RemovalPaymentBrowserResult.LAUNCH_FAILED
        }
    }

    private fun queryHandlers(
        packageManager: PackageManager,
        intent: Intent,
        flags: Long
    ): List<ResolveInfo> {
        // Android 13 (TIRAMISU) added the ResolveInfoFlags overload; older releases take int
        // flags, so the Long is narrowed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.queryIntentActivities(
                intent,
                PackageManager.ResolveInfoFlags.of(flags)
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.queryIntentActivities(intent, flags.toInt())
        }
    }
}
