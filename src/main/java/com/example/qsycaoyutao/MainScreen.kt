/*
 * Shows one of three tab screens under a bottom bar, keeping the chosen route and a pending
 * history entry in remembered state. Tapping a history item stores its link and its mode, with
 * "video" when the type is null, then switches to 首页, which parses the entry and clears it through
 * its callback.
 */
package com.example.qsycaoyutao

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import com.example.qsycaoyutao.ui.*

/** The bottom bar picks the screen by route; a history tap hands its link and mode to 首页. */
@Composable
fun MainScreen() {
    var route by remember { mutableStateOf(Screen.Home.route) }
    var reopened by remember { mutableStateOf<Pair<String, String>?>(null) }
    Scaffold(bottomBar = {
        NavigationBar {
            for (screen in listOf(Screen.Home, Screen.History, Screen.Profile)) {
                NavigationBarItem(route == screen.route, { route = screen.route }, { Icon(screen.icon, null) },
                    label = { Text(screen.title) })
            }
        }
    }) { padding ->
        Box(Modifier.padding(padding)) {
            when (route) {
                // Clearing the entry matters because HomeScreen leaves composition on each tab
                // switch; if the entry stayed set, every return to 首页 would parse it again.
                Screen.Home.route -> HomeScreen(reopened) { reopened = null }
                Screen.History.route -> HistoryScreen { url, type ->
                    reopened = url to (type ?: "video")
                    route = Screen.Home.route
                }
                Screen.Profile.route -> ProfileScreen()
            }
        }
    }
}
