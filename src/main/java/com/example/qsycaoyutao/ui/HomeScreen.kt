package com.example.qsycaoyutao.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.qsycaoyutao.UserManager
import com.example.qsycaoyutao.network.*
import kotlinx.coroutines.launch

internal fun Context.toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

internal fun Context.openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

/** A web image, grey while it loads or where it can't. */
@Composable
private fun WebImage(url: String?, size: Int) = AsyncImage(
    url, null, Modifier.size(size.dp), placeholder = ColorPainter(Color.LightGray), error = ColorPainter(Color.LightGray)
)

/**
 * 首页: parses a share link (mode "video") or a creator's home page ("homepage"). reopened, a link
 * and mode from a history tap, fills the form and is parsed at once.
 */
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
    var items by remember { mutableStateOf(listOf<MediaItem>()) }

    // more: the next page of the home page shown, appended to its items
    fun parse(more: Boolean = false) {
        if (link.isBlank()) return context.toast("请先粘贴链接")
        scope.launch {
            isLoading = true
            try {
                val settings = config ?: UserRetrofitClient.apiService.getConfig().also { config = it }
                if (settings.vip_required == true && !UserManager.isVip) {
                    showVipDialog = true
                    return@launch
                }
                val api = RetrofitClient.apiService
                val response = if (mode == "video") api.parseVideo(link)
                else api.parseHomePage(link, if (more) result?.current_max_cursor ?: 0 else 0)
                if (!response.success) return@launch context.toast(response.tips ?: "解析失败")
                items = (if (more) items else listOf()) + response.items.orEmpty()
                result = response
                val user = UserManager.currentUser
                if (!more && user != null && runCatching {
                        UserRetrofitClient.apiService.addHistory(HistoryRequest(user, link, response.title, mode)).success
                    }.getOrDefault(false)) UserManager.historyRefreshTrigger++
            } catch (e: Exception) {
                context.toast("解析失败: ${e.localizedMessage}")
            } finally {
                isLoading = false
            }
        }
    }

    LaunchedEffect(Unit) { runCatching { config = UserRetrofitClient.apiService.getConfig() } }
    LaunchedEffect(reopened) {
        if (reopened == null) return@LaunchedEffect
        link = reopened.first
        mode = reopened.second
        onReopened()
        parse()
    }

    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), Arrangement.spacedBy(8.dp)) {
        config?.announcement?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        OutlinedTextField(link, { link = it }, Modifier.fillMaxWidth(), label = { Text("粘贴分享链接或主页链接") })
        Row(verticalAlignment = Alignment.CenterVertically) {
            listOf("video" to "视频", "homepage" to "主页").forEach { (value, label) ->
                Row(Modifier.selectable(mode == value) { mode = value }, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(mode == value, null)
                    Text(label, Modifier.padding(end = 16.dp))
                }
            }
            Button({ parse() }, enabled = !isLoading) { Text("解析") }
        }
        if (isLoading) CircularProgressIndicator()
        val response = result ?: return@Column
        Text(response.title ?: "", style = MaterialTheme.typography.titleLarge)
        Row(verticalAlignment = Alignment.CenterVertically) {
            WebImage(response.author?.getAvatarUrl(), 40)
            Text(response.author?.nickname ?: "", Modifier.padding(start = 8.dp))
        }
        response.cover_url?.let { WebImage(it, 160) }
        response.tips?.let { Text(it) }
        items.forEach { item ->
            Row(Modifier.fillMaxWidth().clickable { context.openUrl(item.url) }) {
                WebImage(item.cover_url, 64)
                Column(Modifier.padding(start = 8.dp)) {
                    Text(item.title ?: "")
                    Text("${item.resolution ?: ""} ${item.type ?: ""}")
                    Text(item.url, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        if (mode == "homepage" && response.has_more == 1) Button({ parse(more = true) }, enabled = !isLoading) { Text("加载更多") }
    }

    if (showVipDialog) AlertDialog(
        { showVipDialog = false }, { TextButton({ showVipDialog = false }) { Text("知道了") } },
        title = { Text("需要VIP") }, text = { Text(config?.contact_info ?: "") }
    )
}
