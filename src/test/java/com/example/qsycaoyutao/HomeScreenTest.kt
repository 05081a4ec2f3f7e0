package com.example.qsycaoyutao

import androidx.compose.ui.test.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeScreenTest : AppTest() {
    @Test
    fun parsesVideoAndOpensAnItem() {
        logIn(newUser(vip = true))
        waitFor("VIP")
        parse("https://v.example/s/w1")
        waitFor("海边日落")
        rule.onNodeWithText("小橙子").assertExists()
        rule.onNodeWithText("日落 标清").performScrollTo().performClick()
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals("android.intent.action.VIEW" to "http://127.0.0.1:8765/w1s.mp4", intent.action to intent.dataString)
    }

    @Test
    fun homePageLoadsMoreAndAppends() {
        logIn(newUser(vip = true))
        waitFor("VIP")
        parse("https://v.example/u/c1", "主页")
        waitFor("跑步")
        rule.onNodeWithText("加载更多").performScrollTo().performClick()
        waitFor("日落 高清")
        rule.onNodeWithText("跑步").assertExists()
        rule.onNodeWithText("加载更多").assertDoesNotExist()
    }

    @Test
    fun nonVipGetsTheContactDialogAndNoResult() {
        rule.onNodeWithText("公告：服务正常").assertExists()
        parse("https://v.example/s/w1")
        waitFor("开通VIP请联系微信 qsy-vip")
        rule.onNodeWithText("海边日落").assertDoesNotExist()
    }

    @Test
    fun emptyOrUnknownLinkToasts() {
        tap("解析")
        waitForToast("请先粘贴链接")
        logIn(newUser(vip = true))
        waitFor("VIP")
        parse("https://v.example/s/none")
        waitForToast("未找到该作品")
    }

    @Test
    fun loggedInParseIsRecorded() {
        val name = newUser(vip = true)
        logIn(name)
        waitFor("VIP")
        val trigger = UserManager.historyRefreshTrigger
        parse("https://v.example/s/w2")
        waitUntil { UserManager.historyRefreshTrigger == trigger + 1 }
        assertTrue(stub("history?username=$name").contains("https://v.example/s/w2"))
    }
}
