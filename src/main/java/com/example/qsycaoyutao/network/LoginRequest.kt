package com.example.qsycaoyutao.network

// Login / Register Request: the user service reads both keys
data class LoginRequest(
    val username: String,
    val password: String
)
