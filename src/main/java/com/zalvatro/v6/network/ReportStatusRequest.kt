/*
 * Carries a device status report; only device_id and status_text are required.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class ReportStatusRequest(
    val device_id: String,
    val status_text: String,
    val error_detail: String? = null,
    val progress_ms: Long? = null,
    val duration_ms: Long? = null
)
