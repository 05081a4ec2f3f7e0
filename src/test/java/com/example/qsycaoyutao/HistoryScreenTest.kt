package com.example.qsycaoyutao

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Test

class HistoryScreenTest : AppTest() {
    @Test
    fun listsEveryParseAndReopensOne() {
        logIn(newUser(vip = true))
        waitFor("VIP")
        parse("https://v.example/s/w1")
        waitFor("海边日落")
        val trigger = UserManager.historyRefreshTrigger
        tap("解析") // the same link again: two entries
        waitUntil { UserManager.historyRefreshTrigger == trigger + 1 }
        parse("https://v.example/u/c2", "主页")
        waitFor("溪流")
        tap("解析记录")
        waitFor("山间风")
        rule.onAllNodesWithText("https://v.example/s/w1").assertCountEquals(2)
        tap("山间风")
        waitFor("溪流") // 首页 parsed it again, in home-page mode
    }
}
