/*
 * Reply shape shared by both ApiService calls; every field except success is nullable, so omitted
 * JSON keys come back as null.
 */
package com.example.qsycaoyutao.network

data class ApiResponse(
    val success: Boolean,
    val media_type: String?,
    val items: List<MediaItem>?,
    val title: String?,
    val author: Author?,
    val cover_url: String?,
    val tips: String?,
    val current_max_cursor: Long?,
    val has_more: Int?
)
