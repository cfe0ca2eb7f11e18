/*
 * Lists a device's messages under a row of type filters and shows the chosen one in a detail
 * panel. The incoming list is copied into a state that the delete action shrinks, and the visible
 * rows are recomputed on every recomposition from that state and the current filter. The selected
 * message is one shared state: it is handed to the rows, read by the layout switch and cleared by
 * the detail's buttons. Portrait swaps the list for the detail, while landscape keeps both side by
 * side in one row. The small top-level functions hold the state writes and callbacks that the
 * composables call.
 */
package com.zalvatro.app

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import com.zalvatro.v6.DeleteMessageButtonContent
import com.zalvatro.v6.DeselectButtonContent
import com.zalvatro.v6.noMessagesPlaceholder
import com.zalvatro.v6.closeButtonLabel
import com.zalvatro.v6.deleteMessageButtonLabel
import com.zalvatro.v6.imageErrorWithCaption
import com.zalvatro.v6.imageErrorIcon
import com.zalvatro.v6.MessageItemContent
import com.zalvatro.v6.MessageItemContentType
import com.zalvatro.v6.MessageItemKey
import com.zalvatro.v6.network.MessageItem
import kotlinx.coroutines.CoroutineScope

/** The filter that shows every type. */
private const val TODOS = "Todos"

/**
 * This device's messages, filtered by type. A tap shows a message (and reports it read once);
 * phones show it in place of the list, TVs beside it. Deleting it removes it from the list.
 */
@Composable
fun MensajesScreen(deviceId: String, messages: List<MessageItem>, onBack: () -> Unit) {
    val celeste = Color(0xFF00E5FF)
    // Only portrait counts as narrow; landscape and undefined orientations both get the
    // side-by-side layout and the 32 dp padding.
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // Keyed on messages: when the caller passes a new list, local deletions are dropped and the
    // state restarts from that list.
    val mensajes = remember(messages) { mutableStateOf(messages) }
    val filtros = remember(messages) { listOf(TODOS) + messages.map { it.tipo }.distinct() }
    // Not keyed on messages, so the chosen type survives a new list; if no message has that type
    // any more, visibles is empty and the placeholder shows.
    val filtro = remember { mutableStateOf(TODOS) }
    // Null means no message is open; the rows, the detail buttons and the layout branches below
    // all share this state.
    val mensajeSeleccionado = remember { mutableStateOf<MessageItem?>(null) }
    val coroutineScope = rememberCoroutineScope()
    val visibles = mensajes.value.filter { filtro.value == TODOS || it.tipo == filtro.value }
    // Back goes straight to onBack whether or not a message is open; it does not first close the
    // detail.
    BackHandler { mensajesOnBack(onBack) }

    // One builder feeds the LazyColumn in both layouts; the placeholder item is added only when
    // the filter leaves no rows.
    val lista: LazyListScope.() -> Unit = {
        buildMessageList(visibles, coroutineScope, deviceId, mensajeSeleccionado, this)
        if (visibles.isEmpty()) item(content = noMessagesPlaceholder)
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.radialGradient(colors = listOf(Color(0xFF0A1B4A), Color(0xFF010410)), center = Offset(1000f, 500f), radius = 2000f))
            .padding(if (isPortrait) 16.dp else 32.dp)
    ) {
        Text("Mensajes", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(12.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip writes the filter state, and comparing its type with filtro.value decides
            // which chip is drawn filled.
            items(filtros) { tipo -> FilterButton(tipo, filtro.value == tipo) { setFilterSelection(filtro, tipo) } }
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Read once so that both branches and the button lambdas work with the same non-null
        // message.
        val selected = mensajeSeleccionado.value
        if (isPortrait) {
            // Portrait shows either the list or the detail, never both.
            if (selected == null) LazyColumn(modifier = Modifier.fillMaxSize(), content = lista)
            else MessageDetail(selected, Modifier.fillMaxSize()) {
                DeselectButtonContent(celeste, mensajeSeleccionado)
                DeleteMessageButtonContent(coroutineScope, deviceId, selected, mensajeSeleccionado, mensajes)
            }
        } else {
            Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                // Weights 1 to 1.2 give the detail a little more than half the row when it shows;
                // with no selection, the list takes the whole width.
                LazyColumn(modifier = Modifier.weight(1f), content = lista)
                if (selected != null) MessageDetail(selected, Modifier.weight(1.2f)) {
                    // Closing only clears the selection; the list is left unchanged.
                    Button(onClick = { clearSelectedMessage(mensajeSeleccionado) }, colors = ButtonDefaults.buttonColors(containerColor = celeste), content = closeButtonLabel)
                    // deleteMessage gets the selection state, and the captured message is then
                    // removed from the local copy, so visibles drops it on the next recomposition.
                    Button(
                        onClick = {
                            deleteMessage(coroutineScope, deviceId, selected, mensajeSeleccionado)
                            mensajes.value -= selected
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF5252)),
                        content = deleteMessageButtonLabel
                    )
                }
            }
        }
    }
}

/** The shown message: its image, title, type and text, then the buttons. */
@Composable
private fun MessageDetail(mensaje: MessageItem, modifier: Modifier, buttons: @Composable RowScope.() -> Unit) {
    // Clip comes before background so the fill is rounded, and padding comes before verticalScroll
    // so the padding stays outside the scrolled content.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White.copy(alpha = 0.08f))
            .padding(20.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A null, empty or blank URL skips the image entirely; a URL that fails to load shows
        // imageErrorWithCaption in the 180 dp slot instead.
        if (!mensaje.imagen_url.isNullOrBlank()) {
            SubcomposeAsyncImage(
                model = mensaje.imagen_url,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(180.dp),
                contentScale = ContentScale.Fit,
                error = imageErrorWithCaption
            )
        }
        Text(mensaje.titulo, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(mensaje.tipo, color = Color(0xFF00E5FF), fontSize = 14.sp)
        Text(mensaje.mensaje, color = Color.White, fontSize = 16.sp)
        // The caller's buttons are laid out in one row below the text.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), content = buttons)
    }
}

/** One message in the list: thumbnail, title, first line of the text, and a dot while unread. */
@Composable
fun MessageRowItem(mensaje: MessageItem, onClick: () -> Unit) {
    val celeste = Color(0xFF00E5FF)
    // Set by messageRowFocusChanged, so a row reached by focus navigation is highlighted.
    val focused = remember { mutableStateOf(false) }
    // Clip precedes background so the highlight is rounded, and the inner padding follows
    // clickable so the whole padded area reacts to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (focused.value) celeste.copy(alpha = 0.25f) else Color.White.copy(alpha = 0.08f))
            .onFocusChanged { messageRowFocusChanged(focused, it) }
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (!mensaje.imagen_url.isNullOrBlank()) {
            SubcomposeAsyncImage(
                model = mensaje.imagen_url,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                contentScale = ContentScale.Crop,
                error = imageErrorIcon
            )
        }
        // weight(1f) lets the text take whatever space is left after the thumbnail and the dot.
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            // Unread titles are bold; the same leido flag also decides whether the dot is shown at
            // the end of the row.
            Text(mensaje.titulo, color = Color.White, fontSize = 18.sp, fontWeight = if (mensaje.leido) FontWeight.Normal else FontWeight.Bold)
            // Only the first line shows, ending in an ellipsis when the text is cut.
            Text(mensaje.mensaje, color = Color.Gray, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (!mensaje.leido) Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(celeste))
    }
}

/** A filter by message type; the chosen one is filled. */
@Composable
fun FilterButton(text: String, selected: Boolean, onClick: () -> Unit) {
    val celeste = Color(0xFF00E5FF)
    val focused = remember { mutableStateOf(false) }
    // Background precedence: selected gives solid celeste, otherwise focus gives a faint celeste,
    // otherwise a faint white; RoundedCornerShape(50) fully rounds both ends.
    Text(
        text,
        color = if (selected) Color.Black else Color.White,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) celeste else if (focused.value) celeste.copy(alpha = 0.3f) else Color.White.copy(alpha = 0.1f))
            .onFocusChanged { filterButtonFocusChanged(focused, it) }
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    )
}

/** The rows of the list: one per message, keyed by its id. */
fun buildMessageList(items: List<MessageItem>, coroutineScope: CoroutineScope, deviceId: String, mensajeSeleccionado: MutableState<MessageItem?>, scope: LazyListScope): Any {
    // Keys come from each message's id, so ids must be unique within the list, since LazyColumn
    // rejects duplicate keys; keys also let a row keep its state when earlier rows are deleted or
    // filtered out.
    scope.items(items.size, key = MessageItemKey(::messageIdKey, items), contentType = MessageItemContentType({ null }, items)) { index ->
        MessageItemContent(index, items, coroutineScope, deviceId, mensajeSeleccionado)
    }
    return Unit
}

/**
 * The row key used by buildMessageList.
 */
fun messageIdKey(mensaje: MessageItem): Any = mensaje.id

fun setFilterSelection(filtro: MutableState<String>, tipo: String): Any {
    // Writing the state recomposes MensajesScreen, which refilters visibles and redraws the chips.
    filtro.value = tipo
    return Unit
}

/**
 * Runs on every focus change; isFocused turns false when focus leaves, which removes the
 * highlight.
 */
fun filterButtonFocusChanged(focused: MutableState<Boolean>, focusState: FocusState): Any {
    focused.value = focusState.isFocused
    return Unit
}

/**
 * Same as the chip version, but for list rows.
 */
fun messageRowFocusChanged(focused: MutableState<Boolean>, focusState: FocusState): Any {
    focused.value = focusState.isFocused
    return Unit
}

fun clearSelectedMessage(mensajeSeleccionado: MutableState<MessageItem?>): Any {
    // In portrait this brings the list back; in landscape it hides the detail pane.
    mensajeSeleccionado.value = null
    return Unit
}

@JvmName("invokeOnBack")
fun mensajesOnBack(onBack: () -> Unit): Any = onBack()

/**
 * The changed argument is ignored; only the screen's own parameters are passed on, as in the two
 * wrappers below.
 */
@Composable
fun invokeMensajesScreen(deviceId: String, messages: List<MessageItem>, onBack: () -> Unit, changed: Int): Any =
    MensajesScreen(deviceId, messages, onBack)

@Composable
fun invokeMessageRowItem(mensaje: MessageItem, onClick: () -> Unit, changed: Int): Any = MessageRowItem(mensaje, onClick)

@Composable
fun invokeFilterButton(text: String, selected: Boolean, onClick: () -> Unit, changed: Int): Any = FilterButton(text, selected, onClick)
