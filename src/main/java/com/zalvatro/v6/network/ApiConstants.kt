package com.zalvatro.v6.network

import androidx.annotation.Keep

/**
 * Constantes de configuración para todos los endpoints de la API.
 */
@Keep
object ApiConstants {
    // Base URL a la que todos los endpoints añaden su ruta.
    const val BASE_URL = "https://v6.streaming.example/"
    
    /**
     * Paths have no leading slash, so Retrofit appends them to BASE_URL; this relies on BASE_URL
     * ending in "/".
     */
    const val SECTIONS_ENDPOINT = "get_sections.php"
    const val CHECK_LINK_ENDPOINT = "checklink.php"
    const val INSERT_CODE_ENDPOINT = "insertCodeToDatabase.php"
    const val GET_MESSAGES_ENDPOINT = "get_messages.php"
    const val REPORT_STATUS_ENDPOINT = "report_status.php"
    const val UPDATE_MESSAGE_ENDPOINT = "update_message.php"

    /**
     * Full URL built from BASE_URL, so callers can use it without going through Retrofit's base.
     */
    val CHECK_VERSION_URL = "${BASE_URL}check_version.php"
}
