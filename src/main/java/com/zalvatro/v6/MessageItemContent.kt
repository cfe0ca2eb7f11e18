/*
 * Renders one message row by index. It keeps that message's read flag in Compose state, seeded
 * from the item. onMessageClick receives this state, so a tap can change the row's look without
 * editing the list.
 */
package com.zalvatro.v6

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.zalvatro.app.MessageRowItem
import com.zalvatro.app.onMessageClick
import com.zalvatro.v6.network.MessageItem
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun MessageItemContent(
	index: Int,
	items: List<MessageItem>,
	coroutineScope: CoroutineScope,
	deviceId: String,
	mensajeSeleccionado: MutableState<MessageItem?>,
) {
	// The index must lie within items, or this throws.
	val mensaje = items[index]
	// Held as state so the row's unread marker follows the tap.
	val leido = remember(mensaje.id) { mutableStateOf(mensaje.leido) }

	// The row gets a copy carrying the state's flag, so the shared list item stays untouched.
	MessageRowItem(mensaje.copy(leido = leido.value), { onMessageClick(coroutineScope, mensajeSeleccionado, deviceId, mensaje, leido) })
}
