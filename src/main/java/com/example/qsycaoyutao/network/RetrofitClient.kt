/*
 * Builds the Gson-backed ApiService lazily, once, on first access.
 */
package com.example.qsycaoyutao.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    // 你的服务器地址
    private const val BASE_URL = "https://media-host.example/"

    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("media.base.url") ?: BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
