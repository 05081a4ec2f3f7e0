/*
 * Returns an author's avatar URL from a JSON field that holds either a plain string or an object,
 * taking the first entry of that object's urlList array.
 */
package com.example.qsycaoyutao.network

import com.google.gson.JsonArray
import com.google.gson.JsonObject

// 头像字段可能是字符串，也可能是带 urlList 的对象
fun Author.getAvatarUrl(): String? {
    if (this.avatar == null) return null
    return when {
        this.avatar.isJsonPrimitive && this.avatar.asJsonPrimitive.isString -> {
            this.avatar.asString
        }
        this.avatar.isJsonObject -> {
            val jsonObj: JsonObject = this.avatar.asJsonObject
            if (jsonObj.has("urlList")) {
                val array: JsonArray = jsonObj.getAsJsonArray("urlList")
                if (array.size() > 0) array.get(0).asString else null
            } else null
        }
        else -> null
    }
}
