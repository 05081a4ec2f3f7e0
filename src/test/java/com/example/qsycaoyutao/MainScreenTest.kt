package com.example.qsycaoyutao

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class MainScreenTest : AppTest() {
    @Test
    fun bottomBarShowsEachScreen() {
        for (title in listOf("首页", "解析记录", "我的")) rule.onNodeWithText(title).assertIsDisplayed()
        tap("解析记录")
        rule.onNodeWithText("请先在“我的”页面登录").assertIsDisplayed()
        tap("我的")
        rule.onNodeWithText("检查更新").assertIsDisplayed()
        tap("首页")
        rule.onNodeWithText("解析").assertIsDisplayed()
    }
}
