/*
 * Fetches the latest release from the update API and compares its version code with the installed
 * build's, writing the result into Compose state that the caller owns. isLoading is cleared in
 * finally, so it drops on success, server failure or exception. Every outcome other than a newer
 * release ends in a toast.
 */
package com.example.qsycaoyutao.ui

import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.qsycaoyutao.network.UpdateResponse
import com.example.qsycaoyutao.network.UserRetrofitClient

internal suspend fun checkForUpdate(
    context: Context,
    isLoading: MutableState<Boolean>,
    showUpdateDialog: MutableState<Boolean>,
    updateInfo: MutableState<UpdateResponse?>
) {
    isLoading.value = true
    try {
        val response = UserRetrofitClient.apiService.checkUpdate()
        if (response.success) {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode needs API 28, so older devices use the int versionCode, widened so
            // that both branches give a Long.
            val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                // 必须显式调用 .toLong()
                packageInfo.versionCode.toLong()
            }
            // 确保比较的是同一种类型
            if (response.version_code > currentVersionCode) {
                // Only a strictly higher code opens the dialog: server 12 over installed 11 does,
                // while 11 over 11 shows the up-to-date toast instead.
                showUpdateDialog.value = true
                updateInfo.value = response
            } else {
                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "检查更新失败: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
    } finally {
        isLoading.value = false
    }
}
