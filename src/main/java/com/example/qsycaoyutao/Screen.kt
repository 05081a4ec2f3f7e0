/*
 * Defines three fixed destinations, each pairing a route key with a display title and a Material
 * icon; being sealed, Screen cannot gain subclasses outside this package and module.
 */
package com.example.qsycaoyutao

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector

sealed class Screen(val route:String,val title:String,val icon: ImageVector){
    object Home:Screen("home","首页",Icons.Default.Home)
    object Profile:Screen("profile","我的",Icons.Default.Person)
    object History:Screen("history","解析记录",Icons.Default.List)
}
