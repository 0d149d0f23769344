/*
 * Holds fixed pieces of Compose UI for the embedded routes tab as stored lambda values: Hebrew
 * labels, hints, icons, a loading spinner and an empty-result message. Each value lives in an
 * object and captures no state, so every read returns the same lambda instance. Receiver types set
 * where each piece fits: LazyItemScope values go into lazy list items, RowScope into a row,
 * BoxScope into a box, and the rest into plain composable slots.
 */
package com.miratra.mdm.routes.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.miratra.mdm.ui.theme.IntroCard
import com.miratra.mdm.ui.theme.SectionLabel

internal object ComposableSingletonsEmbeddedRoutesTab {
  /**
   * The intro card text describes a route as a list of apps that can be applied in two ways: as an
   * app filter, where only route apps stay on the device, or as a network filter, where all apps
   * stay and only route apps reach the internet.
   */
  internal val `lambda-1`: @Composable() (LazyItemScope.() -> kotlin.Unit) = {
      IntroCard("מסלולים", null, "מסלול הוא רשימת אפליקציות. סמן את האפליקציות שאתה רוצה במסלול, המכשיר יוריד את מה שחסר, ואז החל אותו כסינון אפליקציות — רק אפליקציות המסלול נשארות במכשיר — או כסינון רשת — כל האפליקציות נשארות, ורק אפליקציות המסלול מחוברות לאינטרנט.", Icons.Default.PhoneAndroid)
    }
  /**
   * Text only, with no icon, so the row holds a single semibold word.
   */
  internal val `lambda-2`: @Composable() (RowScope.() -> kotlin.Unit) = {
      Text("הסתר", fontWeight = FontWeight.SemiBold)
    }
  internal val `lambda-3`: @Composable() (LazyItemScope.() -> kotlin.Unit) = {
      SectionLabel("המסלולים שלי", Modifier.padding(start = 6.dp, top = 6.dp, end = 6.dp))
    }
  /**
   * The white tint assumes a coloured background behind the icon. A null description makes
   * accessibility services skip it as decorative.
   */
  internal val `lambda-4`: @Composable() (BoxScope.() -> kotlin.Unit) = {
      Icon(imageVector = Icons.Default.Route, contentDescription = null, Modifier.size(26.dp), tint = Color.White)
    }
  internal val `lambda-5`: @Composable() () -> kotlin.Unit = {
      Icon(imageVector = Icons.Default.Edit, contentDescription = "עריכת המסלול")
    }
  /**
   * Delete is tinted with the theme error colour, unlike the untinted edit icon above it.
   */
  internal val `lambda-6`: @Composable() () -> kotlin.Unit = {
      Icon(imageVector = Icons.Default.Delete, contentDescription = "מחיקת המסלול", tint = MaterialTheme.colorScheme.error)
    }
  internal val `lambda-7`: @Composable() () -> kotlin.Unit = {
      Text("שם המסלול")
    }
  /**
   * The placeholder shows an example route name beside the plain name label in the value above.
   */
  internal val `lambda-8`: @Composable() () -> kotlin.Unit = {
      Text("לדוגמה: מסלול עבודה")
    }
  /**
   * The two search captions differ only in their wording; this one is shorter than the device-wide
   * one further down.
   */
  internal val `lambda-9`: @Composable() () -> kotlin.Unit = {
      Text("חיפוש אפליקציה")
    }
  internal val `lambda-10`: @Composable() () -> kotlin.Unit = {
      Icon(imageVector = Icons.Default.Search, contentDescription = null)
    }
  /**
   * The clear icon carries a description because it acts as a control, while the search icon
   * beside it has none.
   */
  internal val `lambda-11`: @Composable() () -> kotlin.Unit = {
      Icon(imageVector = Icons.Default.Close, contentDescription = "נקה חיפוש")
    }
  internal val `lambda-12`: @Composable() () -> kotlin.Unit = {
      Text("חיפוש אפליקציה במכשיר")
    }
  /**
   * This pair repeats the search and clear icons for the second search field.
   */
  internal val `lambda-13`: @Composable() () -> kotlin.Unit = {
      Icon(imageVector = Icons.Default.Search, contentDescription = null)
    }
  internal val `lambda-14`: @Composable() () -> kotlin.Unit = {
      Icon(imageVector = Icons.Default.Close, contentDescription = "נקה חיפוש")
    }
  /**
   * The spinner is centred in a full-width box with 20 dp vertical padding, so it takes up a whole
   * list row.
   */
  internal val `lambda-15`: @Composable() (LazyItemScope.() -> kotlin.Unit) = {
      Box(Modifier.fillMaxWidth().padding(vertical = 20.dp), contentAlignment = Alignment.Center) {
          CircularProgressIndicator()
        }
    }
  /**
   * This message says no matching app was found. It uses bodySmall and centred text across the
   * full row.
   */
  internal val `lambda-16`: @Composable() (LazyItemScope.() -> kotlin.Unit) = {
      Text(text = "לא נמצאה אפליקציה תואמת", Modifier.fillMaxWidth().padding(vertical = 12.dp), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
    }
  internal val `lambda-17`: @Composable() () -> kotlin.Unit = {
      Text("קישור ל-Google Play או שם חבילה")
    }
  /**
   * The 20 dp info icon uses onSurfaceVariant. Its description asks how the app filter differs
   * from the network filter.
   */
  internal val `lambda-18`: @Composable() () -> kotlin.Unit = {
      Icon(imageVector = Icons.Outlined.Info, contentDescription = "מה ההבדל בין סינון אפליקציות לסינון רשת", Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
  /**
   * The 18 dp download icon is smaller than the 26 dp route icon and is also white on a coloured
   * box.
   */
  internal val `lambda-19`: @Composable() (BoxScope.() -> kotlin.Unit) = {
      Icon(imageVector = Icons.Default.Download, contentDescription = null, Modifier.size(18.dp), tint = Color.White)
    }
}
