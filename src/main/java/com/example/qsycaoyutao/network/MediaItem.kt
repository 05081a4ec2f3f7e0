/*
 * Holds one media entry: required url, optional resolution, type, title and cover.
 */
package com.example.qsycaoyutao.network

data class MediaItem(
    val url: String,
    val resolution: String?,
    val type: String?,
    val title: String?,
    val cover_url: String?
)
