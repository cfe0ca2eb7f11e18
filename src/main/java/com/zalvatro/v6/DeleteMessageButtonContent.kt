package com.zalvatro.v6

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.zalvatro.v6.network.MessageActionRequest
import com.zalvatro.v6.network.MessageItem
import com.zalvatro.v6.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Deletes the message on the server and closes the selection without waiting for the reply.
 */
private class DeleteMessageButtonContent(
	private val coroutineScope: CoroutineScope,
	private val deviceId: String,
	private val msj: MessageItem,
	private val mensajeSeleccionado: MutableState<MessageItem?>,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		// The selection is cleared right after the launch, before the request finishes, so closing
		// never waits on the network.
		OutlinedButton(
			onClick = {
				coroutineScope.launch {
					try {
						// A failed request is swallowed, so the message may still exist on the
						// server even though the view has already closed.
						RetrofitClient.api.updateMessageStatus(MessageActionRequest(deviceId, msj.id, "delete"))
					} catch (e: Exception) {}
				}
				mensajeSeleccionado.value = null
			},
			colors = ButtonDefaults.outlinedButtonColors(
				contentColor = Color(0xFFFF5252),
			),
			content = { Text("Eliminar") },
		)
	}
}
