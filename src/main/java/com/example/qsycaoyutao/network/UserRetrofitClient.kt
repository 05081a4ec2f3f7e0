/*
 * Creates the UserApiService lazily on first use, with Gson conversion. The user.base.url system
 * property, if set, replaces the built-in user-service base URL.
 */
package com.example.qsycaoyutao.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object UserRetrofitClient {
    // 用户服务地址
    private const val BASE_URL = "https://user.media-host.example/"

    val apiService: UserApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("user.base.url") ?: BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(UserApiService::class.java)
    }
}
