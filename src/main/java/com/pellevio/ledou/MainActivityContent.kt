/*
 * Builds the app's root Compose UI: a four-tab scaffold with a bottom bar, plus a stack of
 * full-screen pages drawn over it. A Store listener bumps refreshTick on each change, and every
 * tab and page gets that counter so it recomposes after store updates. openDetail pushes pages;
 * goBack or the system back button pops them. While any page is open the bottom bar is hidden. The
 * dbg constructor values set the starting tab and stack.
 */
package com.pellevio.ledou

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class MainActivityContent(private val activity: MainActivity, private val store: Store, private val dbgTab: Int, private val dbgSid: Int, private val dbgQuery: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        var refreshTick by remember { mutableIntStateOf(0) }
        // The listener is added once per composition and removed on dispose, so the store stops
        // bumping a counter that is no longer shown.
        DisposableEffect(Unit) { val l = object : StoreListener { override fun onStoreChanged() { refreshTick++ } }; store.addListener(l); onDispose { store.removeListener(l) } }
        // dbgTab is used as the tab index as it stands; a value outside 0..3 matches no branch of
        // the when below, and the content area stays empty.
        var selectedTab by remember { mutableIntStateOf(dbgTab) }
        val stack = remember { mutableStateListOf<Screen>().apply {
            // A positive dbgSid opens a detail page whose Video carries only that id, with empty
            // strings and 0 elsewhere. If dbgQuery is also set, the search page is pushed after it
            // and so sits on top.
            if (dbgSid > 0) add(Screen.Detail(Video(dbgSid, "", "", "", "", "", "", "", "", "", "", 0, "")))
            if (dbgQuery.isNotEmpty()) add(Screen.Search(dbgQuery))
        } }
        val scope = rememberCoroutineScope()
        LaunchedEffect(Unit) { activity.reportFullyDrawn() }
        val openDetail: (Video) -> Unit = remember { { v -> stack.add(Screen.Detail(v)) } }
        // Pops only the top page, and does nothing when the stack is already empty.
        val goBack: () -> Unit = remember { { if (stack.isNotEmpty()) stack.removeAt(stack.size - 1) } }
        // Back is caught only while a page is open; with an empty stack the system handles it.
        androidx.activity.compose.BackHandler(enabled = stack.isNotEmpty()) { goBack() }
        Box(modifier = Modifier.fillMaxSize()) {
            Scaffold(bottomBar = {
                if (stack.isNotEmpty()) return@Scaffold
                NavigationBar(containerColor = Color.White) {
                    val items = listOf("首页" to Icons.Default.Home, "发现" to Icons.Default.Explore, "任务" to Icons.Default.Assignment, "我的" to Icons.Default.Person)
                    items.forEachIndexed { i, (label, icon) -> NavigationBarItem(selected = selectedTab == i, onClick = { selectedTab = i }, icon = { Icon(icon, contentDescription = label) }, label = { Text(label) }) }
                }
            }) { pad ->
                Box(modifier = Modifier.padding(pad)) { when (selectedTab) {
                    0 -> HomeTab(openDetail, store, refreshTick)
                    1 -> DiscoverTab(openDetail, store, refreshTick)
                    2 -> TasksTab(store, refreshTick)
                    3 -> ProfileTab(openDetail, store, refreshTick)
                } }
            }
            // Every page in the stack is composed, each filling the screen, so the last one pushed
            // is drawn on top. key(s) ties each page's remembered state to its Screen value.
            stack.forEachIndexed { idx, s -> key(s) { Surface(modifier = Modifier.fillMaxSize(), color = Color.White) { when (s) { is Screen.Detail -> DetailContent(s.video, goBack, openDetail, store, refreshTick); is Screen.AuthorProfile -> AuthorProfileContent(s.id, goBack, openDetail, refreshTick); is Screen.Search -> SearchContent(s.query, goBack, openDetail); is Screen.Subscribe -> SubscribeContent(goBack, openDetail, store, refreshTick); is Screen.Vip -> VipContent(goBack, openDetail, store, refreshTick); is Screen.History -> HistoryContent(goBack, openDetail, refreshTick); is Screen.Favorites -> FavoritesContent(goBack, openDetail, refreshTick); is Screen.Credits -> CreditsContent(goBack, openDetail, store, refreshTick) } } } }
        }
    }
}
