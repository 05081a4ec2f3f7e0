package com.example.qsycaoyutao

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** MainActivity under Robolectric against stubs/server.py, which runs until the test JVM exits. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    // Coroutines resume on Main, as on a device, not unconfined on OkHttp's thread.
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>(Dispatchers.Main)

    fun waitUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }

    fun waitFor(text: String) = waitUntil { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun waitForToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    fun tap(text: String) = rule.onNodeWithText(text).performClick()

    fun type(field: String, text: String) = rule.onNodeWithText(field).performTextReplacement(text)

    /** A GET of the stand-in, or a POST of body. */
    fun stub(path: String, body: String? = null): String {
        val connection = URL(System.getProperty("user.base.url") + path).openConnection() as HttpURLConnection
        if (body != null) connection.run { doOutput = true; outputStream.write(body.toByteArray()) }
        return connection.inputStream.readBytes().decodeToString()
    }

    /** A new user, password "pw", made VIP by the stand-in's test-only call. */
    fun newUser(vip: Boolean = false): String {
        val name = "user" + System.nanoTime()
        stub("register", """{"username": "$name", "password": "pw"}""")
        if (vip) stub("test/vip", """{"username": "$name"}""")
        return name
    }

    fun logIn(name: String, password: String = "pw") {
        tap("我的")
        type("用户名", name)
        type("密码", password)
        tap("登录")
    }

    fun parse(link: String, mode: String = "视频") {
        tap("首页")
        tap(mode)
        type("粘贴分享链接或主页链接", link)
        tap("解析")
    }

    companion object {
        init {
            val server = ProcessBuilder("python3", "stubs/server.py").redirectError(ProcessBuilder.Redirect.INHERIT).start()
            server.inputStream.bufferedReader().readLine() // printed once it listens
            Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        }
    }
}
