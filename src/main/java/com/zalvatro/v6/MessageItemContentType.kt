/*
 * Adapts a per-message content-type function to the index-based lookup form, reading from the
 * captured list.
 */
package com.zalvatro.v6

import com.zalvatro.v6.network.MessageItem

internal class MessageItemContentType(
	private val contentType: (MessageItem) -> Any?,
	private val items: List<MessageItem>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? {
		return contentType(items[index])
	}
}
