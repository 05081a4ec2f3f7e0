/*
 * Update-check reply: success flag, latest version code, optional name, link and notes.
 */
package com.example.qsycaoyutao.network

data class UpdateResponse(
    val success: Boolean,
    val version_code: Int,
    val version_name: String?,
    val download_url: String?,
    val update_description: String?
)
