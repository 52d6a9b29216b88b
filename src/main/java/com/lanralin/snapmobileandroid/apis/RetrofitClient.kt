package com.lanralin.snapmobileandroid.apis

import com.lanralin.snapmobileandroid.models.User
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    // Use the user's API host (the host of its ns-api URL)
    val apiHostName = java.net.URI(User.user.apiHostName).authority
    
    // Create OkHttpClient
    val clientBuilder = OkHttpClient.Builder()
    
    // Retrofit instance
    val retrofit: Retrofit by lazy {
        // The host is read once when RetrofitClient is first touched, so a later change to the
        // user's host is not picked up.
        Retrofit.Builder()
            .baseUrl("https://$apiHostName/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
