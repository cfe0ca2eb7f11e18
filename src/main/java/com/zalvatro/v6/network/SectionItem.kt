/*
 * Immutable section entry whose pin and nested SubsectionItem list both default to null when not
 * supplied.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class SectionItem(
    val cve: String,
    val name: String,
    val logo_url: String,
    val type: String,
    val api: String,
    val pin: String? = null,
    val subsections: List<SubsectionItem>? = null
)
