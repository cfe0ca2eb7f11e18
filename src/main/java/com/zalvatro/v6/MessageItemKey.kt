/*
 * Turns a per-message key function into an index-based lookup over the captured list.
 */
package com.zalvatro.v6

import com.zalvatro.v6.network.MessageItem

internal class MessageItemKey(
	private val key: (MessageItem) -> Any,
	private val items: List<MessageItem>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any {
		return key(items[index])
	}
}
