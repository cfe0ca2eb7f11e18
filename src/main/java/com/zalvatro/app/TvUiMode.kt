/*
 * Two UI modes, CATEGORIES and CHANNELS, for choosing which list is shown.
 */
package com.zalvatro.app

enum class TvUiMode { CATEGORIES, CHANNELS }
