/*
 * One saved history entry, where only username and url are non-nullable.
 */
package com.example.qsycaoyutao.network

data class HistoryItem(
    val username: String,
    val url: String,
    val title: String?,
    val date: String?,
    val type: String?
)
