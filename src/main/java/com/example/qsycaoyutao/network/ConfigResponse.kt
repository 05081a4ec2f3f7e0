package com.example.qsycaoyutao.network

// Config Response
data class ConfigResponse(
    val success: Boolean,
    val announcement: String?,
    val vip_required: Boolean?,
    val contact_info: String?,
    val version_code: Int?,
    val version_name: String?,
    val download_url: String?,
    val update_description: String?
)
