/*
 * Holds the signed-in user name and VIP flag as Compose state backed by private SharedPreferences,
 * so composables that read them recompose when they change. init must run first; before that,
 * login and logout change only memory and persist nothing.
 */
package com.example.qsycaoyutao

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object UserManager {
    private const val PREF_NAME = "user_prefs"
    private const val KEY_USERNAME = "username"
    private const val KEY_IS_VIP = "is_vip"

    private var prefs: SharedPreferences? = null

    var currentUser by mutableStateOf<String?>(null)

    var isVip by mutableStateOf(false)

    // 用于触发历史记录刷新
    var historyRefreshTrigger by mutableStateOf(0)

    /**
     * A missing stored name reads as null, so a fresh install starts logged out and non-VIP.
     */
    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        currentUser = prefs?.getString(KEY_USERNAME, null)
        isVip = prefs?.getBoolean(KEY_IS_VIP, false) ?: false
    }

    fun isLoggedIn(): Boolean = currentUser != null

    fun login(username: String, vipStatus: Boolean) {
        currentUser = username
        isVip = vipStatus
        // apply writes to disk asynchronously, while the in-memory state above is already updated.
        prefs?.edit()?.putString(KEY_USERNAME, username)?.putBoolean(KEY_IS_VIP, vipStatus)?.apply()
    }

    fun logout() {
        currentUser = null
        isVip = false
        prefs?.edit()?.remove(KEY_USERNAME)?.remove(KEY_IS_VIP)?.apply()
    }
}
