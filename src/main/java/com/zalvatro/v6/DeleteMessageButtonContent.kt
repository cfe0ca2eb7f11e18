package com.zalvatro.v6

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.zalvatro.app.deleteMessage
import com.zalvatro.v6.network.MessageItem
import kotlinx.coroutines.CoroutineScope

/**
 * Deletes the message on the server and closes the selection without waiting for the reply; the
 * message leaves the list at once.
 */
@Composable
internal fun DeleteMessageButtonContent(
	coroutineScope: CoroutineScope,
	deviceId: String,
	msj: MessageItem,
	mensajeSeleccionado: MutableState<MessageItem?>,
	mensajes: MutableState<List<MessageItem>>,
) {
	OutlinedButton(
		onClick = {
			deleteMessage(coroutineScope, deviceId, msj, mensajeSeleccionado)
			mensajes.value -= msj
		},
		colors = ButtonDefaults.outlinedButtonColors(
			contentColor = Color(0xFFFF5252),
		),
		content = { Text("Eliminar") },
	)
}
