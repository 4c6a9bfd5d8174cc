/*
 * Renders one navigation stack entry as a composable function object. Invoke picks the screen
 * composable that matches the Screen subtype and hands it the shared store, the back and open
 * callbacks and the current verState value. Each case has its own replace group, so a different
 * Screen at the same position replaces the earlier content instead of reusing it.
 */
package com.pellevio.ledou

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class ScreenContent(
    private val screen: Screen,
    private val store: Store,
    private val back: () -> Unit,
    private val open: (Video) -> Unit,
    private val verState: MutableIntState,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        sourceInformation(composer, "C:MainActivity.kt#kgns0n")
        // The body runs unless the masked flags equal exactly 2 while the composer can skip. For
        // example, changed 2 with skipping true jumps to the group end, while changed 0 always
        // renders.
        if ((changed and 11) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2093811236,
                    changed,
                    -1,
                    "com.pellevio.ledou.MainActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:71)"
                )
            }
            // Detail and Search carry data and are matched by type, which smart-casts screen so
            // video and initial can be read. Favorites, History and Settings are matched by
            // equality against single values.
            when (screen) {
                is Screen.Detail -> {
                    composer.startReplaceGroup(380807171)
                    sourceInformation(composer, "72@3962L45")
                    lowered(composer) { DetailScreen(
                        screen.video,
                        store,
                        verState.intValue,
                        back,
                        open,
                    ) }
                    composer.endReplaceGroup()
                }

                is Screen.Search -> {
                    composer.startReplaceGroup(380810437)
                    sourceInformation(composer, "73@4064L47")
                    lowered(composer) { SearchScreen(
                        store,
                        verState.intValue,
                        screen.initial,
                        back,
                        open,
                    ) }
                    composer.endReplaceGroup()
                }

                Screen.Favorites -> {
                    composer.startReplaceGroup(380813757)
                    sourceInformation(composer, "74@4168L39")
                    lowered(composer) { FavoritesScreen(store, verState.intValue, back, open) }
                    composer.endReplaceGroup()
                }

                Screen.History -> {
                    composer.startReplaceGroup(380816763)
                    sourceInformation(composer, "75@4262L37")
                    lowered(composer) { HistoryScreen(store, verState.intValue, back, open) }
                    composer.endReplaceGroup()
                }

                Screen.Settings -> {
                    composer.startReplaceGroup(380819734)
                    sourceInformation(composer, "76@4355L32")
                    lowered(composer) { SettingsScreen(store, verState.intValue, back) }
                    composer.endReplaceGroup()
                }

                else -> {
                    // Any other Screen emits an empty group, so this position still holds a group
                    // and nothing is drawn.
                    composer.startReplaceGroup(-1079425652)
                    composer.endReplaceGroup()
                }
            }

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
