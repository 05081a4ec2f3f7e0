/*
 * Entry activity: loads the saved login state into UserManager before any UI is built, then shows
 * MainScreen edge to edge as its Compose content.
 */
package com.example.qsycaoyutao

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 初始化用户管理器
        UserManager.init(this)
        
        enableEdgeToEdge()
        setContent {
            MainScreen()
        }
    }
}
