package com.example.qsycaoyutao.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.qsycaoyutao.network.HistoryItem

/**
 * The click handler is remembered per handler and item, so recomposition reuses it until either
 * changes.
 */
internal fun historyScreenItemContent(
    items: List<HistoryItem>,
    onHistoryClick: (String, String?) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    Card(
        onClick = remember(onHistoryClick, item) { historyItemClick(onHistoryClick, item) },
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        content = historyCardContent(item)
    )
}
