/*
 * Draws the main tabbed area as a composable that drives the Composer by hand. It is a function
 * object that takes the scaffold's PaddingValues and emits one Box layout node, padded only at the
 * bottom. It fills that box with the screen for the tab index in tabState. The search, favorites,
 * history and settings callbacks push Screen entries onto the shared stack, and each tab remembers
 * its own callbacks so they keep their identity across recompositions. Within the branch that
 * runs, every group or marker start has a matching end, in reverse order, and endNode closes the
 * node opened by startReusableNode.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.pellevio.ledou

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode

/**
 * Holds what the tabs share with the rest of the activity: stack is the navigation stack that the
 * remembered actions append to, tabState selects the branch, and verState is read only on the
 * library tab and passed down as ver.
 */
internal class MainContent(
    private val open: (Video) -> Unit,
    private val store: Store,
    private val tabState: MutableIntState,
    private val stack: SnapshotStateList<Screen>,
    private val verState: MutableIntState,
) : (PaddingValues, Composer, Int) -> Unit {
    /**
     * The changed flags let an unchanged call be skipped, and pad is the only input compared here;
     * the constructor fields are never checked for changes.
     */
    override fun invoke(pad: PaddingValues, composer: Composer, changed: Int) {
        var changed = changed
        sourceInformation(composer, "C60@3173L498:MainActivity.kt#kgns0n")
        // Pad is compared only when the caller left its low bits at zero: a changed value marks 4
        // and an equal value marks 2.
        if ((changed and 14) == 0) changed =
            changed or (if (composer.changed(pad)) 4 else 2)

        // The body is skipped only if the masked flags equal 18 and the composer can skip; 18
        // needs pad marked equal (2) plus the 16 bit, so a changed pad (4) always falls through
        // and recomposes.
        if ((changed and 91) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Tracing costs nothing unless a trace is running; the matching traceEventEnd sits at
            // the end of the same branch.
            if (isTraceInProgress()) {
                traceEventStart(
                    920809424,
                    changed,
                    -1,
                    "com.pellevio.ledou.MainActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:60)"
                )
            }
            // Only the bottom inset is applied; the top and horizontal values of pad are not used
            // here.
            val modifier = Modifier.padding(bottom = pad.calculateBottomPadding())

            // Box with top-start alignment, emitted as its layout node
            sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo")
            // Children are aligned top-start, and minimum constraints are not passed on to them.
            val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            sourceInformationMarkerStart(
                composer,
                -1323940314,
                "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh"
            )
            // The key hash, the current locals and the materialized modifier are taken before the
            // node starts, so they describe this call site's position.
            val compositeKeyHash = composer.compoundKeyHash
            val localMap = composer.currentCompositionLocalMap
            val materialized = composer.materialize(modifier)
            val constructor = ComposeUiNode.Constructor
            sourceInformationMarkerStart(
                composer,
                -692256719,
                "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp"
            )
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // On first composition a new ComposeUiNode is created; on recomposition the existing
            // node at this position is reused, and Updater.set pushes only values that differ.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is kept in the slot table and re-applied only when inserting or when it
            // differs from the stored value, which avoids a node update on every pass.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            updater.set(materialized, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo")
            sourceInformationMarkerStart(composer, 1804752879, "C:MainActivity.kt#kgns0n")

            // The tab index picks the content: 0 is home, 1 is rank, and any other value, such as
            // 2 or -1, falls to the library. Each branch has its own replace group key, so
            // switching tabs discards the previous branch's slots, including its remembered
            // callbacks, instead of reusing them.
            when (tabState.intValue) {
                0 -> {
                    composer.startReplaceGroup(1443692454)
                    sourceInformation(composer, "62@3331L30,62@3363L29,62@3314L79")
                    composer.startReplaceGroup(1443692949)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    // On first composition the slot holds Composer.Empty, so the lambda is built
                    // and stored; later passes get the same instance back, and HomeScreen receives
                    // a stable callback. The cast is needed because rememberedValue returns Any?.
                    val rememberedSearch = composer.rememberedValue()
                    val onSearch = (if (rememberedSearch === Composer.Empty) {
                        // Pushes a search screen with an empty initial query; ScreenContent passes
                        // that string on as SearchScreen's initial value.
                        val action: () -> Unit = {
                            stack.add(
                                Screen.Search("")
                            )
                        }
                        composer.updateRememberedValue(action)
                        action
                    } else {
                        rememberedSearch
                    }) as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1443693972)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val rememberedFavorites = composer.rememberedValue()
                    // The favorites action sits in its own remember group after the search one;
                    // the order of these groups must stay fixed between passes.
                    val onFavorites = (if (rememberedFavorites === Composer.Empty) {
                        val action: () -> Unit =
                            { stack.add(Screen.Favorites) }
                        composer.updateRememberedValue(action)
                        action
                    } else {
                        rememberedFavorites
                    }) as () -> Unit
                    composer.endReplaceGroup()
                    lowered(composer) { HomeScreen(
                        open,
                        onSearch,
                        onFavorites,
                    ) }
                    composer.endReplaceGroup()
                }

                1 -> {
                    composer.startReplaceGroup(1443696135)
                    sourceInformation(composer, "63@3431L16")
                    lowered(composer) { RankScreen(open) }
                    composer.endReplaceGroup()
                }

                else -> {
                    composer.startReplaceGroup(1443698070)
                    sourceInformation(composer, "64@3520L31,64@3553L29,64@3584L30,64@3488L127")
                    // Reading verState during composition subscribes this scope to it, so bumping
                    // the counter recomposes the library with the new ver.
                    val ver = verState.intValue
                    composer.startReplaceGroup(1443698998)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val rememberedSearch = composer.rememberedValue()
                    // Follows the home tab's remember pattern under a different group key, so the
                    // library keeps its own search action instance.
                    val onSearch = (if (rememberedSearch === Composer.Empty) {
                        val action: () -> Unit = {
                            stack.add(
                                Screen.Search("")
                            )
                        }
                        composer.updateRememberedValue(action)
                        action
                    } else {
                        rememberedSearch
                    }) as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1443700052)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val rememberedHistory = composer.rememberedValue()
                    val onHistory = (if (rememberedHistory === Composer.Empty) {
                        val action: () -> Unit =
                            { stack.add(Screen.History) }
                        composer.updateRememberedValue(action)
                        action
                    } else {
                        rememberedHistory
                    }) as () -> Unit
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1443701045)
                    sourceInformation(composer, "CC(remember):MainActivity.kt#9igjgp")
                    val rememberedSettings = composer.rememberedValue()
                    val onSettings = (if (rememberedSettings === Composer.Empty) {
                        val action: () -> Unit = { stack.add(Screen.Settings) }
                        composer.updateRememberedValue(action)
                        action
                    } else {
                        rememberedSettings
                    }) as () -> Unit
                    composer.endReplaceGroup()
                    lowered(composer) { LibraryScreen(
                        store,
                        ver,
                        open,
                        onSearch,
                        onHistory,
                        onSettings,
                    ) }
                    composer.endReplaceGroup()
                }
            }

            // The five markers and the node close in reverse order of opening: first the two
            // content markers, then the node, then the ReusableComposeNode, Layout and Box
            // markers. Reordering them leaves the groups unbalanced.
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)

            // Ends the trace section opened above only when a trace is running.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
