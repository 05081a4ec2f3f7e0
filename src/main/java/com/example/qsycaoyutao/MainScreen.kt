package com.example.qsycaoyutao

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import com.example.qsycaoyutao.ui.HistoryScreen
import com.example.qsycaoyutao.ui.HomeScreen
import com.example.qsycaoyutao.ui.ProfileScreen

/** The bottom bar picks the screen by route; a history tap hands its link and mode to 首页. */
@Composable
fun MainScreen() {
    var route by remember { mutableStateOf(Screen.Home.route) }
    var reopened by remember { mutableStateOf<Pair<String, String>?>(null) }
    MaterialTheme {
        Scaffold(bottomBar = {
            NavigationBar {
                listOf(Screen.Home, Screen.History, Screen.Profile).forEach { screen ->
                    NavigationBarItem(route == screen.route, { route = screen.route },
                        { Icon(screen.icon, null) }, label = { Text(screen.title) })
                }
            }
        }) { padding ->
            Box(Modifier.padding(padding)) {
                when (route) {
                    Screen.Home.route -> HomeScreen(reopened) { reopened = null }
                    Screen.History.route -> HistoryScreen { url, type ->
                        reopened = url as String to (type as String? ?: "video")
                        route = Screen.Home.route
                    }
                    Screen.Profile.route -> ProfileScreen()
                }
            }
        }
    }
}
