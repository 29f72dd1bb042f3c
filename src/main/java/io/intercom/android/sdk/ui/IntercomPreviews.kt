package io.intercom.android.sdk.ui

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

/**
 * Marks a composable preview: it shows in the IDE's preview pane in a light and a dark frame.
 */
@Preview(name = "Light", showBackground = true)
@Preview(name = "Dark", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class IntercomPreviews
