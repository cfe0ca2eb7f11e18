/*
 * Lists the two split layout choices, EQUAL_2 and BIG_SMALL.
 */
package com.zalvatro.app

enum class LiveTvSplitLayout { EQUAL_2, BIG_SMALL }
