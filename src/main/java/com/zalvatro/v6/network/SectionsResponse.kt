/*
 * Wraps a non-null list of SectionItem values in one immutable object.
 */
package com.zalvatro.v6.network

import androidx.annotation.Keep

@Keep
data class SectionsResponse(
    val sections: List<SectionItem>
)
