package com.example.qsycaoyutao

import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProfileScreenTest : AppTest() {
    @Test
    fun registersThenSwitchesToLogin() {
        tap("我的")
        tap("没有账号？去注册")
        type("用户名", "user" + System.nanoTime())
        type("密码", "pw")
        tap("注册")
        waitForToast("注册成功，请登录")
        tap("没有账号？去注册")
        tap("注册")
        waitForToast("用户名已存在")
    }

    @Test
    fun logsInAndTheLoginSurvivesARestart() {
        val name = newUser()
        logIn(name, "wrong")
        waitForToast("用户名或密码错误")
        logIn(name)
        waitFor(name)
        rule.onNodeWithText("普通用户").assertExists()
        UserManager.currentUser = null // as in a new process: only what was saved is left
        rule.activityRule.scenario.recreate()
        tap("我的")
        waitFor(name)
    }

    @Test
    fun logsOutToTheForm() {
        logIn(newUser())
        waitFor("退出登录")
        tap("退出登录")
        rule.onNodeWithText("登录").assertExists()
        assertFalse(rule.activity.getSharedPreferences("user_prefs", 0).contains("username"))
    }

    @Test
    fun checksForUpdate() {
        tap("我的")
        tap("检查更新")
        waitFor("发现新版本 1.1.0")
        tap("下载")
        assertEquals("http://127.0.0.1:8765/app.apk", shadowOf(rule.activity).nextStartedActivity.dataString)
        shadowOf(rule.activity.packageManager).getInternalMutablePackageInfo(rule.activity.packageName).longVersionCode = 2
        tap("检查更新")
        waitForToast("当前已是最新版本")
    }
}
