/*
 * Carries a search reply with status, the query, a count and optional results.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class SearchResponse(
    val status: Int,
    val status_description: String,
    val query: String,
    val count: Int,
    val results: List<SearchResultItem>? = null
)
