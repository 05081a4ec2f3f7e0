/*
 * Sends the entered username and password to registration or to login, as isRegisterMode chooses,
 * and reports the result with toasts. Both calls share one LoginRequest, and clearing isLoading in
 * finally releases it even after a network exception.
 */
package com.example.qsycaoyutao.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.qsycaoyutao.UserManager
import com.example.qsycaoyutao.network.LoginRequest
import com.example.qsycaoyutao.network.UserRetrofitClient

internal suspend fun loginOrRegister(
    context: Context,
    isLoading: MutableState<Boolean>,
    isRegisterMode: MutableState<Boolean>,
    username: MutableState<String>,
    password: MutableState<String>
) {
    try {
        isLoading.value = true
        val api = UserRetrofitClient.apiService
        val req = LoginRequest(username.value, password.value)
        if (isRegisterMode.value) {
            val response = api.register(req)
            if (response.success) {
                Toast.makeText(context, "注册成功，请登录", Toast.LENGTH_SHORT).show()
                // After a successful registration the mode switches back to login, and the fields
                // are not cleared, so the user can sign in with them.
                isRegisterMode.value = false
            } else {
                // The server's message is shown when present, otherwise a fixed fallback.
                Toast.makeText(context, response.message ?: "注册失败", Toast.LENGTH_SHORT).show()
            }
        } else {
            val response = api.login(req)
            if (response.success) {
                // A missing is_vip in the response counts as non-VIP.
                UserManager.login(username.value, response.is_vip ?: false)
                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, response.message ?: "登录失败", Toast.LENGTH_SHORT).show()
            }
        }
    } catch (e: Exception) {
        Toast.makeText(context, "网络错误: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
    } finally {
        isLoading.value = false
    }
}
