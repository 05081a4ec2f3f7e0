/*
 * Retrofit suspend endpoints that send the target as query id and return ApiResponse; the
 * home-page call also sends max_cursor.
 */
package com.example.qsycaoyutao.network

import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    // 视频接口
    @GET("jx")
    suspend fun parseVideo(@Query("id") id: String): ApiResponse

    // 主页接口
    @GET("dyzy")
    suspend fun parseHomePage(
        @Query("id") id: String,
        @Query("max_cursor") cursor: Long
    ): ApiResponse
}
