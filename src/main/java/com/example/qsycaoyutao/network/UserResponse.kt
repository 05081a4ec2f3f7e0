/*
 * Common reply for user endpoints; Gson can leave the defaulted Boolean flags null when they are
 * absent.
 */
package com.example.qsycaoyutao.network

data class UserResponse(
    val success: Boolean,
    val message: String?,
    val username: String?,
    val history: List<HistoryItem>?,
    val is_vip: Boolean? = false,
    val vip_required: Boolean? = false,
    val contact_info: String? = null
)
