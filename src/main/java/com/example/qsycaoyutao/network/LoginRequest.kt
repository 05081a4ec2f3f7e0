package com.example.qsycaoyutao.network

// Login / Register Request
data class LoginRequest(
    val username: String,
    val password: String
)
