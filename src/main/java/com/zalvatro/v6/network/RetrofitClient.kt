package com.zalvatro.v6.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One OkHttp client for the API and the player's data sources; Retrofit resolves the endpoints
 * against BASE_URL.
 */
object RetrofitClient {
    /**
     * Default builder, so OkHttp's default timeouts apply, and every user shares one connection
     * pool.
     */
    val okHttpClient: OkHttpClient = OkHttpClient.Builder().build()

    /**
     * Gson maps the JSON bodies to ApiService's return types.
     */
    val api: ApiService = Retrofit.Builder()
        .baseUrl(ApiConstants.BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
