/*
 * Drives MainActivity under Robolectric through its visible text, against a local HTTP server. The
 * companion object starts that server from a Python script before any test runs. Helpers tap and
 * type by label, wait up to ten seconds for text or for the latest toast, and post JSON straight
 * to the server to prepare users. Logins use a fresh name from System.nanoTime, so tests that
 * share one server don't collide.
 */
package com.example.qsycaoyutao

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The jobs through MainActivity under Robolectric, against stubs/server.py. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // Coroutines resume on Main, as on a device, not unconfined on OkHttp's thread.
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>(Dispatchers.Main)

    private fun node(text: String) = rule.onNodeWithText(text, true)

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    private fun type(field: String, text: String) = node(field).performTextReplacement(text)

    /**
     * Idling Compose before each check lets pending recompositions and main-thread callbacks land
     * first.
     */
    private fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    private fun waitFor(text: String) = waitUntil { rule.onAllNodesWithText(text, true).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    /**
     * The base URL comes from the user.base.url property. Setting doOutput makes the request a
     * POST, and reading inputStream sends it, throwing on an error status.
     */
    private fun post(path: String, body: String) = (URL(System.getProperty("user.base.url") + path).openConnection() as HttpURLConnection)
        .run { doOutput = true; outputStream.write(body.toByteArray()); inputStream.close() }

    /** A new user, VIP by the stand-in's test-only call, logging in on 我的. */
    private fun logIn(vip: Boolean, password: String = "pw"): String {
        val name = "user" + System.nanoTime()
        // The account is always registered with "pw", so passing any other password exercises a
        // failed login.
        post("register", """{"username": "$name", "password": "pw"}""")
        if (vip) post("test/vip", """{"username": "$name"}""")
        tap("我的")
        type("用户名", name)
        type("密码", password)
        tap("登录")
        // Only a correct password can bring up the status text, so a wrong password returns at
        // once and the caller checks the toast instead.
        if (password == "pw") waitFor(if (vip) "VIP" else "普通用户")
        return name
    }

    private fun parse(link: String, mode: String = "视频") {
        tap("首页")
        tap(mode)
        type("粘贴链接", link)
        tap("解析")
    }

    @Test
    fun bottomBarShowsEachScreen() {
        tap("解析记录")
        node("请先在“我的”登录").assertIsDisplayed()
        tap("我的")
        node("检查更新").assertIsDisplayed()
        tap("首页")
        node("粘贴链接").assertIsDisplayed()
    }

    @Test
    fun refusesNonVipThenParsesVideoAndOpensAnItem() {
        waitFor("公告：服务正常")
        tap("解析")
        waitForToast("请先粘贴链接")
        parse("https://v.example/s/w1")
        // Before any login, the VIP dialog appears in place of a result.
        waitFor("开通VIP请联系 qsy-vip")
        tap("知道了")
        node("海边日落").assertDoesNotExist()
        logIn(vip = true)
        parse("https://v.example/s/none")
        waitForToast("未找到该作品")
        parse("https://v.example/s/w1")
        waitFor("海边日落")
        node("小橙子").assertExists()
        // Matches the row by a substring of its combined text; clicking it starts the view intent
        // for that item's url.
        node("日落 标清").performScrollTo().performClick()
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals("android.intent.action.VIEW https://v.example/w1s.mp4", "${intent.action} ${intent.data}")
    }

    @Test
    fun homePageLoadsMoreAndAppends() {
        logIn(vip = true)
        parse("https://v.example/u/c1", "主页")
        waitFor("夜景")
        node("加载更多").performScrollTo().performClick()
        waitFor("日落 高清")
        node("夜景").assertExists()
        // After the second page, the server no longer reports has_more as 1.
        node("加载更多").assertDoesNotExist()
    }

    @Test
    fun registersThenSwitchesToLogin() {
        tap("我的")
        tap("去注册")
        type("用户名", "user" + System.nanoTime())
        type("密码", "pw")
        tap("注册")
        waitForToast("注册成功，请登录")
        tap("去注册")
        tap("注册")
        waitForToast("用户名已存在")
    }

    @Test
    fun logsInSurvivesARestartAndLogsOut() {
        val name = logIn(vip = false, password = "wrong")
        waitForToast("用户名或密码错误")
        type("密码", "pw")
        tap("登录")
        waitFor("退出登录")
        UserManager.currentUser = null // as in a new process: only what was saved is left
        rule.activityRule.scenario.recreate()
        tap("我的")
        waitFor(name)
        tap("退出登录")
        tap("登录")
        // Logging out removes the saved username from user_prefs.
        assertFalse(rule.activity.getSharedPreferences("user_prefs", 0).contains("username"))
    }

    @Test
    fun parsesAreRecordedListedAndReopened() {
        logIn(vip = true)
        parse("https://v.example/s/w1")
        waitFor("海边日落")
        val recorded = UserManager.historyRefreshTrigger
        tap("解析") // the same link again: two entries
        // Waits until the second record is saved before parsing more, so the list holds both
        // entries.
        waitUntil { UserManager.historyRefreshTrigger == recorded + 1 }
        parse("https://v.example/u/c2", "主页")
        waitFor("溪流")
        tap("解析记录")
        waitFor("山间风")
        // The same link shows as two separate rows.
        rule.onAllNodesWithText("https://v.example/s/w1", true).assertCountEquals(2)
        node("山间风").performClick()
        waitFor("溪流") // 首页 parsed it again, in home-page mode
    }

    @Test
    fun checksForUpdate() {
        tap("我的")
        tap("检查更新")
        waitFor("发现新版本 1.1")
        tap("下载")
        assertEquals("https://v.example/app.apk", shadowOf(rule.activity).nextStartedActivity.dataString)
        // With the installed version code raised to 2, the same check now reports the app as up to
        // date.
        shadowOf(rule.activity.packageManager).getInternalMutablePackageInfo(rule.activity.packageName).longVersionCode = 2
        tap("检查更新")
        waitForToast("当前已是最新版本")
    }

    companion object {
        init {
            val server = ProcessBuilder("python3", "stubs/server.py").redirectError(ProcessBuilder.Redirect.INHERIT).start()
            // Blocks until the script prints its first line, so no request is sent before the
            // server listens.
            server.inputStream.bufferedReader().readLine() // once it listens
            // The shutdown hook stops the server when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        }
    }
}
