/*
 * Renders a filled "Cerrar" button in the caller's title colour. A tap passes the shared selection
 * holder to clearSelectedMessage, so closing goes through that state and not through a local
 * callback.
 */
package com.zalvatro.v6

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.zalvatro.app.clearSelectedMessage
import com.zalvatro.v6.network.MessageItem

@Composable
internal fun DeselectButtonContent(
	titleColor: Color,
	mensajeSeleccionado: MutableState<MessageItem?>,
) {
	Button(
		onClick = { clearSelectedMessage(mensajeSeleccionado) },
		colors = ButtonDefaults.buttonColors(
			containerColor = titleColor,
		),
		content = { Text("Cerrar") },
	)
}
