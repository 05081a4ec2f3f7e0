/*
 * Declares suspend Retrofit endpoints for the user service, so each call must run inside a
 * coroutine. Register and login post the same request type, and history is posted and then fetched
 * per username. A non-2xx reply throws HttpException instead of returning a body.
 */
package com.example.qsycaoyutao.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserApiService {

    // 注册
    @POST("register")
    suspend fun register(@Body request: LoginRequest): UserResponse

    // 登录
    @POST("login")
    suspend fun login(@Body request: LoginRequest): UserResponse

    // 添加历史记录
    @POST("history")
    suspend fun addHistory(@Body request: HistoryRequest): UserResponse

    // 获取历史记录 (include_items 默认为 true)
    @GET("history")
    suspend fun getHistory(
        @Query("username") username: String,
        @Query("include_items") includeItems: Boolean = true
    ): UserResponse

    // 获取系统配置
    @GET("api/config")
    suspend fun getConfig(): ConfigResponse

    /**
     * Unlike the user calls above, this call parses into UpdateResponse.
     */
    @GET("api/check_update")
    suspend fun checkUpdate(): UpdateResponse
}
