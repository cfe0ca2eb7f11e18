/*
 * Declares the suspend calls that Retrofit turns into HTTP requests, with each method's annotation
 * choosing the verb and path and the caller awaiting the parsed response type. Relative paths from
 * ApiConstants resolve against the base URL of the Retrofit instance. The three @Url methods take
 * a complete address at call time, and getEpisodes uses a fixed absolute URL on another host.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Interfaz Retrofit para todos los endpoints del backend API.
 */
@Keep
interface ApiService {
    @GET
    suspend fun getMoviesFromUrl(@Url url: String): MovieResponse

    @GET
    suspend fun getLiveTvFromUrl(@Url url: String): LiveTvResponse

    @GET
    suspend fun searchContent(@Url url: String): SearchResponse

    @GET(ApiConstants.SECTIONS_ENDPOINT)
    suspend fun getSections(): SectionsResponse

    /**
     * The request object becomes the body through the Retrofit instance's converter.
     */
    @POST(ApiConstants.CHECK_LINK_ENDPOINT)
    suspend fun checkLink(@Body request: CheckLinkRequest): CheckLinkResponse

    @POST(ApiConstants.INSERT_CODE_ENDPOINT)
    suspend fun insertCode(@Body request: InsertCodeRequest): InsertCodeResponse

    /**
     * deviceId is sent as the device_id query parameter.
     */
    @GET(ApiConstants.GET_MESSAGES_ENDPOINT)
    suspend fun getMessages(@Query("device_id") deviceId: String): MessageResponse

    @POST(ApiConstants.REPORT_STATUS_ENDPOINT)
    suspend fun reportStatus(@Body request: ReportStatusRequest): SimpleResponse

    @POST(ApiConstants.UPDATE_MESSAGE_ENDPOINT)
    suspend fun updateMessageStatus(@Body request: MessageActionRequest): SimpleResponse

    /** Obtiene la lista de temporadas de una serie. */
    @GET("https://v9.streaming.example/superbud/temporada.php")
    suspend fun getEpisodes(
        @Query("cve_serie") cveSerie: String
    ): TemporadaResponse
}
