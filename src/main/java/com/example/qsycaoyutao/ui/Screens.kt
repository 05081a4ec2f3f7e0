/*
 * Composes the three tab screens and the helpers they share. HomeScreen loads the config, checks
 * VIP, and calls the parse API. A logged-in user's successful first-page parse is saved to
 * history, and each save raises UserManager.historyRefreshTrigger, so HistoryScreen, whose load is
 * keyed on that counter, reloads. HistoryScreen passes a tapped entry's link and type back through
 * its callback. ProfileScreen hands login, registration and update checks to loginOrRegister and
 * checkForUpdate, together with the state holders those functions read and write.
 */
package com.example.qsycaoyutao.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.qsycaoyutao.UserManager
import com.example.qsycaoyutao.network.*
import kotlinx.coroutines.launch

internal fun Context.toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

internal fun Context.openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

/** Grey while the image loads, or where it is missing or can't load. */
@Composable
private fun WebImage(url: String?, size: Int) = ColorPainter(Color.LightGray)
    .let { grey -> AsyncImage(url, null, Modifier.size(size.dp), placeholder = grey, error = grey) }

/** 首页: parses a share link ("video") or home page ("homepage"); a reopened history entry at once. */
@Composable
fun HomeScreen(reopened: Pair<String, String>?, onReopened: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var link by remember { mutableStateOf("") }
    var mode by remember { mutableStateOf("video") }
    var isLoading by remember { mutableStateOf(false) }
    var config by remember { mutableStateOf<ConfigResponse?>(null) }
    var showVipDialog by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<ApiResponse?>(null) }

    // more: the home page's next page, appended to its items
    fun parse(more: Boolean = false) {
        // A blank link returns before any request is made; toast returns Unit, which lets the
        // check and the message share one statement.
        if (link.isBlank()) return context.toast("请先粘贴链接")
        scope.launch {
            isLoading = true
            try {
                // Reuses the config from the first-composition load; if that load failed or is
                // still running, the config is fetched here and cached.
                val settings = config ?: UserRetrofitClient.apiService.getConfig().also { config = it }
                // Only an explicit true blocks the parse; a null or false vip_required lets anyone
                // parse.
                if (settings.vip_required == true && !UserManager.isVip) {
                    showVipDialog = true
                    return@launch
                }
                val api = RetrofitClient.apiService
                val response = if (mode == "video") api.parseVideo(link)
                else api.parseHomePage(link, if (more) result?.current_max_cursor ?: 0 else 0)
                // A failed response leaves the previous result on screen.
                if (!response.success) return@launch context.toast(response.tips ?: "解析失败")
                // For example, 3 items already shown plus 2 from the next page gives 5; a null
                // list on either side counts as empty.
                result = if (more) response.copy(items = result?.items.orEmpty() + response.items.orEmpty()) else response
                val user = UserManager.currentUser
                // Only a logged-in user's first pages are recorded, so loading more never adds
                // history entries.
                if (more || user == null) return@launch
                val request = HistoryRequest(user, link, response.title, mode)
                // A thrown or unsuccessful history call is ignored and the parse result still
                // shows; only a successful save raises the counter.
                if (runCatching { UserRetrofitClient.apiService.addHistory(request).success }.getOrDefault(false)) {
                    UserManager.historyRefreshTrigger++
                }
            } catch (e: Exception) {
                // This also catches a failed config fetch.
                context.toast("解析失败: ${e.localizedMessage}")
            } finally {
                isLoading = false
            }
        }
    }

    // If this fails, config stays null and parse fetches it again.
    LaunchedEffect(Unit) { runCatching { config = UserRetrofitClient.apiService.getConfig() } }
    LaunchedEffect(reopened) {
        // onReopened clears the entry first, and the effect then restarts on the null key. parse
        // uses the screen's own scope, so that restart does not cancel it.
        reopened?.let { (reopenedLink, reopenedMode) -> link = reopenedLink; mode = reopenedMode; onReopened(); parse() }
    }

    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
        config?.announcement?.let { Text(it) }
        OutlinedTextField(link, { link = it }, Modifier.fillMaxWidth(), label = { Text("粘贴链接") })
        Row {
            for ((value, label) in listOf("video" to "视频", "homepage" to "主页")) {
                FilterChip(mode == value, { mode = value }, { Text(label) })
            }
            Button({ parse() }) { Text("解析") }
        }
        if (isLoading) CircularProgressIndicator()
        // Nothing below shows until a parse has succeeded.
        val response = result ?: return@Column
        Text(response.title ?: "")
        Row {
            WebImage(response.author?.getAvatarUrl(), 40)
            Text(response.author?.nickname ?: "")
        }
        WebImage(response.cover_url, 160)
        response.tips?.let { Text(it) }
        // Each row opens its own item url in a viewing app.
        for (item in response.items.orEmpty()) Row(Modifier.clickable { context.openUrl(item.url) }) {
            WebImage(item.cover_url, 64)
            Text("${item.title ?: ""}\n${item.resolution ?: ""} ${item.type ?: ""}\n${item.url}", Modifier.padding(8.dp))
        }
        // The button shows only when has_more equals 1; any other value, null included, hides it.
        if (mode == "homepage" && response.has_more == 1) Button({ parse(more = true) }) { Text("加载更多") }
    }

    // The dialog text is contact_info from the cached config.
    if (showVipDialog) AlertDialog(
        { showVipDialog = false }, { TextButton({ showVipDialog = false }) { Text("知道了") } },
        title = { Text("需要VIP") }, text = { Text(config?.contact_info ?: "") }
    )
}

/** 解析记录: reloaded when the user or historyRefreshTrigger changes. */
@Composable
fun HistoryScreen(onHistoryClick: (String, String?) -> Unit) {
    val context = LocalContext.current
    val user = UserManager.currentUser
    var history by remember { mutableStateOf(listOf<HistoryItem>()) }
    // Without a user, the method returns early, so the load below never starts.
    if (user == null) return Text("请先在“我的”登录", Modifier.padding(16.dp))
    // Restarts when the user or the counter changes. A success replaces the list; a failure keeps
    // the old list and shows a toast.
    LaunchedEffect(user, UserManager.historyRefreshTrigger) {
        try {
            val response = UserRetrofitClient.apiService.getHistory(user)
            if (response.success) history = response.history.orEmpty() else context.toast(response.message ?: "加载失败")
        } catch (e: Exception) {
            context.toast("加载失败: ${e.localizedMessage}")
        }
    }
    val items = history
    // Keyed by identity, as one link may be parsed twice
    val key = HistoryScreenItemKey({ item -> items.indexOfFirst { it === item } }, items)
    LazyColumn(Modifier.padding(16.dp)) {
        items(items.size, { key(it)!! }, HistoryScreenItemContentType({ null }, items), historyScreenItemContent(items, onHistoryClick))
    }
}

/**
 * Returns a closure bound to one entry, passing its url and its possibly null type.
 */
internal fun historyItemClick(onHistoryClick: (String, String?) -> Unit, item: HistoryItem): () -> Unit =
    { onHistoryClick(item.url, item.type) }

/**
 * When the title is null, the card shows the url in its place.
 */
internal fun historyCardContent(item: HistoryItem): @Composable ColumnScope.() -> Unit = {
    Text("${item.title ?: item.url}\n${item.url}\n${item.type ?: ""}  ${item.date ?: ""}", Modifier.padding(12.dp))
}

/** 我的: login or register, or the user and logout; and the update check. */
@Composable
fun ProfileScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These are held as MutableState objects instead of delegated properties, so loginOrRegister
    // and checkForUpdate can read and set them.
    val isLoading = remember { mutableStateOf(false) }
    val isRegisterMode = remember { mutableStateOf(false) }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val showUpdateDialog = remember { mutableStateOf(false) }
    val updateInfo = remember { mutableStateOf<UpdateResponse?>(null) }

    Column(Modifier.padding(16.dp)) {
        val user = UserManager.currentUser
        if (user != null) {
            Text(user)
            Text(if (UserManager.isVip) "VIP" else "普通用户")
            Button({ UserManager.logout() }) { Text("退出登录") }
        } else {
            OutlinedTextField(username.value, { username.value = it }, label = { Text("用户名") })
            OutlinedTextField(password.value, { password.value = it }, label = { Text("密码") },
                visualTransformation = PasswordVisualTransformation())
            Button({ scope.launch { loginOrRegister(context, isLoading, isRegisterMode, username, password) } }) {
                Text(if (isRegisterMode.value) "注册" else "登录")
            }
            TextButton({ isRegisterMode.value = !isRegisterMode.value }) {
                Text(if (isRegisterMode.value) "去登录" else "去注册")
            }
        }
        // This spinner is shared with login and registration.
        OutlinedButton({ scope.launch { checkForUpdate(context, isLoading, showUpdateDialog, updateInfo) } }) { Text("检查更新") }
        if (isLoading.value) CircularProgressIndicator()
    }

    val info = updateInfo.value
    val close = { showUpdateDialog.value = false }
    // The dialog needs both the flag and the info; 下载 closes it and opens download_url only when
    // one is present.
    if (showUpdateDialog.value && info != null) AlertDialog(close,
        { TextButton({ close(); info.download_url?.let { context.openUrl(it) } }) { Text("下载") } },
        dismissButton = { TextButton(close) { Text("取消") } },
        title = { Text("发现新版本 ${info.version_name ?: ""}") }, text = { Text(info.update_description ?: "") })
}
