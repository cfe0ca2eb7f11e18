/*
 * Orders numeric string keys by integer value; non-numeric keys count as zero.
 */
package com.zalvatro.v6

class SerieKeyComparator : Comparator<String> {

    override fun compare(key1: String, key2: String): Int {
        val num1 = key1.toIntOrNull() ?: 0
        val num2 = key2.toIntOrNull() ?: 0
        return num1.compareTo(num2)
    }
}
