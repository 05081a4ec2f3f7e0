package com.example.qsycaoyutao.ui

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.qsycaoyutao.UserManager
import com.example.qsycaoyutao.network.HistoryItem
import com.example.qsycaoyutao.network.UserRetrofitClient

/** The user's parses, reloaded when the user or UserManager.historyRefreshTrigger changes. */
@Composable
fun HistoryScreen(onHistoryClick: (Any?, Any?) -> Unit) {
    val context = LocalContext.current
    val user = UserManager.currentUser
    var history by remember { mutableStateOf(listOf<HistoryItem>()) }
    if (user == null) return Text("请先在“我的”页面登录", Modifier.padding(16.dp))
    LaunchedEffect(user, UserManager.historyRefreshTrigger) {
        try {
            val response = UserRetrofitClient.apiService.getHistory(user)
            if (response.success) history = response.history.orEmpty()
            else context.toast(response.message ?: "获取历史记录失败")
        } catch (e: Exception) {
            context.toast("获取历史记录失败: ${e.localizedMessage}")
        }
    }
    val items = history
    // One link may be parsed twice, so an entry's key is its own place, found by identity.
    val key = HistoryScreenItemKey({ item -> items.indexOfFirst { it === item } }, items)
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(items.size, { key(it)!! }, HistoryScreenItemContentType({ null }, items), historyScreenItemContent(items, onHistoryClick))
    }
}

internal fun historyItemClick(onHistoryClick: (Any?, Any?) -> Unit, item: HistoryItem): () -> Unit =
    { onHistoryClick(item.url, item.type) }

internal fun historyCardContent(item: HistoryItem): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(12.dp)) {
        Text(item.title ?: item.url, style = MaterialTheme.typography.titleMedium)
        Text(item.url)
        Text("${item.type ?: ""}  ${item.date ?: ""}", style = MaterialTheme.typography.labelSmall)
    }
}
