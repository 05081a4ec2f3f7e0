package com.example.qsycaoyutao.ui

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.qsycaoyutao.UserManager
import com.example.qsycaoyutao.network.UpdateResponse
import kotlinx.coroutines.launch

/** 我的: the login or register form, or the user with a logout button; and the update check. */
@Composable
fun ProfileScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isLoading = remember { mutableStateOf(false) }
    val isRegisterMode = remember { mutableStateOf(false) }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val showUpdateDialog = remember { mutableStateOf(false) }
    val updateInfo = remember { mutableStateOf<UpdateResponse?>(null) }

    Column(Modifier.padding(16.dp), Arrangement.spacedBy(12.dp)) {
        val user = UserManager.currentUser
        if (user != null) {
            Text(user, style = MaterialTheme.typography.headlineSmall)
            Text(if (UserManager.isVip) "VIP" else "普通用户")
            Button({ UserManager.logout() }) { Text("退出登录") }
        } else {
            OutlinedTextField(username.value, { username.value = it }, label = { Text("用户名") })
            OutlinedTextField(password.value, { password.value = it }, label = { Text("密码") },
                visualTransformation = PasswordVisualTransformation())
            Button({ scope.launch { loginOrRegister(context, isLoading, isRegisterMode, username, password) } },
                enabled = !isLoading.value) { Text(if (isRegisterMode.value) "注册" else "登录") }
            TextButton({ isRegisterMode.value = !isRegisterMode.value }) {
                Text(if (isRegisterMode.value) "已有账号？去登录" else "没有账号？去注册")
            }
        }
        OutlinedButton({ scope.launch { checkForUpdate(context, isLoading, showUpdateDialog, updateInfo) } },
            enabled = !isLoading.value) { Text("检查更新") }
        if (isLoading.value) CircularProgressIndicator()
    }

    val info = updateInfo.value
    if (showUpdateDialog.value && info != null) AlertDialog(
        { showUpdateDialog.value = false },
        confirmButton = {
            TextButton({
                showUpdateDialog.value = false
                info.download_url?.let { context.openUrl(it) }
            }) { Text("下载") }
        },
        dismissButton = { TextButton({ showUpdateDialog.value = false }) { Text("取消") } },
        title = { Text("发现新版本 ${info.version_name ?: ""}") },
        text = { Text(info.update_description ?: "") }
    )
}
