package com.example.qsycaoyutao.network

// History Request
data class HistoryRequest(
    val username: String,
    val url: String,
    val title: String?,
    val type: String
)
