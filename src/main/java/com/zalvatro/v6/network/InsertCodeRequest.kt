/*
 * Body sent by insertCode, with three non-null string fields.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class InsertCodeRequest(
    val device_id: String,
    val code: String,
    val device_name: String
)
