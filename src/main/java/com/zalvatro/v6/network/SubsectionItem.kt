/*
 * Immutable entry of five required strings, used as the element type of SectionItem.subsections.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class SubsectionItem(
    val cve: String,
    val name: String,
    val logo_url: String,
    val type: String,
    val api: String
)
