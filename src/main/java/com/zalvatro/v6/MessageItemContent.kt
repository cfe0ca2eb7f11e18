package com.zalvatro.v6

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalvatro.v6.network.MessageActionRequest
import com.zalvatro.v6.network.MessageItem
import com.zalvatro.v6.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Row content for one message; tapping selects it and marks it read.
 */
private class MessageItemContent(
	private val items: List<MessageItem>,
	private val coroutineScope: CoroutineScope,
	private val deviceId: String,
	private val mensajeSeleccionado: MutableState<MessageItem?>,
) : @Composable LazyItemScope.(Int) -> Unit {
	@Composable
	override fun invoke(
		`$this$items`: LazyItemScope,
		index: Int,
	) {
		val mensaje = items[index]

		MessageRowItem(mensaje, {
			mensajeSeleccionado.value = mensaje

			// Mark as read locally and report it to the server once
			if (!mensaje.leido) {
				// The flag is set before the request, so a second tap never sends another "read"
				// report, even if the first one failed.
				mensaje.leido = true

				coroutineScope.launch {
					try {
						// Errors are ignored, so the server may never learn the message was read,
						// while the local copy still shows it as read.
						RetrofitClient.api.updateMessageStatus(MessageActionRequest(deviceId, mensaje.id, "read"))
					} catch (e: Exception) {}
				}
			}
		})
	}
}
