package com.pellevio.ledou

import android.content.pm.ApplicationInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import com.pellevio.ledou.ads.Ads

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The server address setting, taken from outside only in debuggable builds (as PlayerCtl's debug_play_url).
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
            intent.getStringExtra("api_base")?.let { Api.base = it; Fallback.base = "$it/backup" }
        val store = Store(this)
        val ver = mutableIntStateOf(0)
        store.onChange = { ver.intValue++ }
        val tab = mutableIntStateOf(0)
        val stack = mutableStateListOf<Screen>()
        val open = OpenDetailAction(stack)
        val back = PopBackAction(stack)
        @Suppress("UNCHECKED_CAST")
        val content = MainContent(open, store, tab, stack, ver) as @Composable (PaddingValues) -> Unit
        setContent {
            MaterialTheme {
                Scaffold(bottomBar = {
                    NavigationBar {
                        listOf("首页" to Icons.Default.Home, "排行" to Icons.Default.Leaderboard, "我的" to Icons.Default.VideoLibrary)
                            .forEachIndexed { i, (t, icon) ->
                                NavigationBarItem(selected = tab.intValue == i, onClick = { tab.intValue = i },
                                    icon = { Icon(icon, null) }, label = { Text(t) })
                            }
                    }
                }, content = content)
                BackHandler(stack.isNotEmpty(), back)
                stack.lastOrNull()?.let { s ->
                    key(s) { Surface(Modifier.fillMaxSize()) { ScreenContent(s, store, back, open, ver)(currentComposer, 0) } }
                }
            }
        }
        Ads.bootAfterFirstFrame(this)
    }
}
