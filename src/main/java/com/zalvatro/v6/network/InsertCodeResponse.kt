/*
 * Result of insertCode, with non-null status and message strings.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class InsertCodeResponse(
    val status: String,
    val message: String
)
