/*
 * Author details inside ApiResponse; avatar is left as raw JSON, so callers must check its shape.
 */
package com.example.qsycaoyutao.network

import com.google.gson.JsonElement

data class Author(
    val nickname: String?,
    val avatar: JsonElement?  // JsonElement，可以处理字符串、数字、数组等任何类型
)
