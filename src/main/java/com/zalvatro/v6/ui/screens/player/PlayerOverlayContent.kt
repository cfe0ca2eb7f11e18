/*
 * Renders the overlay drawn above the video: a back button, a play/pause badge, the title, audio
 * and subtitle buttons, and a seek bar with elapsed and remaining time on either side. All state
 * lives in the MutableState holders passed to the constructor. The composable lambda reads them to
 * draw and writes them back on key, tap or drag input, while seeks and pauses go straight to the
 * ExoPlayer when one exists. The top-level helpers hold the bodies of the focus, focus-change and
 * click lambdas, and they wire D-pad focus between the two track buttons and the seek bar.
 * Positions and durations are in milliseconds throughout.
 */
package com.zalvatro.v6.ui.screens.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer

/**
 * Copies the focus flag into the shared state so readers recompose. Here it tracks whether the
 * seek bar holds focus, which thickens the bar and enlarges the thumb. The Any return is always
 * Unit.
 */
fun updateFocusStateAction(
    isScreenFocused: MutableState<Boolean>,
    focusState: FocusState
): Any {
    isScreenFocused.value = focusState.isFocused
    return Unit
}

/**
 * Removes the node from D-pad focus traversal. The back button it is applied to still reacts to
 * clicks and touch, so directional focus moves only among the track buttons and the seek bar.
 */
fun disableFocusProps(properties: FocusProperties): Any {
    properties.canFocus = false
    return Unit
}

/**
 * Opens the audio dialog only when at least one track is known. With an empty list the click does
 * nothing and the flag keeps its current value.
 */
fun openAudioDialogIfAnyAction(
    audioTracks: MutableState<List<TrackInfo>>,
    showAudioDialog: MutableState<Boolean>
): Any {
    if (audioTracks.value.isNotEmpty()) {
        showAudioDialog.value = true
    }
    return Unit
}

/**
 * Same rule for subtitles: an empty track list leaves showSubtitleDialog untouched, so the button
 * does nothing until tracks are present.
 */
fun openSubtitleDialogIfAnyAction(
    subtitleTracks: MutableState<List<TrackInfo>>,
    showSubtitleDialog: MutableState<Boolean>
): Any {
    if (subtitleTracks.value.isNotEmpty()) {
        showSubtitleDialog.value = true
    }
    return Unit
}

/**
 * Used by the audio button: down jumps to the seek bar and right to the subtitle button. Only
 * these two directions override the default geometric focus search.
 */
fun focusDownRightProps(
    down: FocusRequester,
    right: FocusRequester,
    properties: FocusProperties
): Any {
    properties.down = down
    properties.right = right
    return Unit
}

/**
 * Used by the subtitle button, mirroring the audio button: down goes to the seek bar and left goes
 * back to the audio button.
 */
fun focusDownLeftProps(
    down: FocusRequester,
    left: FocusRequester,
    properties: FocusProperties
): Any {
    properties.down = down
    properties.left = left
    return Unit
}

/**
 * Used by the seek bar: up always lands on the audio button, and Cancel blocks down. Left and
 * right are consumed as seek keys while a player exists, so in that case focus can leave the bar
 * only upward.
 */
fun focusUpCancelProps(up: FocusRequester, properties: FocusProperties): Any {
    properties.up = up
    properties.down = FocusRequester.Cancel
    return Unit
}

/** Overlay principal del reproductor (gradiente, controles, pistas), contenido de `AnimatedVisibility`. */
internal class PlayerOverlayContent(
    private val onBack: () -> Unit,
    private val isBuffering: MutableState<Boolean>,
    private val showControls: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>,
    private val movieTitle: String,
    private val audioBtnFocusRequester: FocusRequester,
    private val subtitleBtnFocusRequester: FocusRequester,
    private val selectedAudioTrack: MutableState<TrackInfo?>,
    private val progressBarFocusRequester: FocusRequester,
    private val audioTracks: MutableState<List<TrackInfo>>,
    private val showAudioDialog: MutableState<Boolean>,
    private val selectedSubtitleTrack: MutableState<TrackInfo?>,
    private val subtitleTracks: MutableState<List<TrackInfo>>,
    private val showSubtitleDialog: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer?,
    private val isDraggingSeekbar: MutableState<Boolean>,
    private val dragProgress: MutableFloatState,
    private val duration: MutableState<Long>,
    private val currentPosition: MutableState<Long>,
    private val isProgressBarFocused: MutableState<Boolean>,
    private val keyPressTrigger: MutableIntState,
    private val lastSeekTime: MutableLongState,
    private val isSeekingForward: MutableState<Boolean>,
    private val consecutiveSeeks: MutableIntState,
    private val seekMultiplier: MutableIntState,
    private val showSeekIndicator: MutableState<Boolean>,
    private val celeste: Color,
) {

    /**
     * The overlay body, handed to AnimatedVisibility as its content. It reads every state holder
     * during composition, so a change to any of them recomposes it. The background gradient
     * darkens the top and bottom with a clear middle. Its endY is a fixed 1500 px, and past that
     * point the last color is extended.
     */
    @JvmField
    val content: @Composable AnimatedVisibilityScope.() -> Unit = {
      Box(
        modifier = Modifier
          .fillMaxSize()
          .background(
            Brush.verticalGradient(
              colors = listOf(Color.Black.copy(alpha = 0.6f), Color.Transparent, Color.Transparent, Color.Black.copy(alpha = 0.8f)),
              startY = 0f, endY = 1500f
            )
          )
      ) {
        // Botón Back arriba a la izquierda
        IconButton(
          onClick = onBack,
          modifier = Modifier
            .padding(24.dp)
            .align(Alignment.TopStart)
            .size(48.dp)
            .background(Color.Black.copy(alpha = 0.3f), CircleShape)
            .focusProperties { disableFocusProps(this) }
        ) {
          Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
          )
        }
        
        // Indicador Play/Pausa central (Netflix style)
        if (!isBuffering.value && showControls.value) {
          // The badge shows only while not buffering and while controls are visible. It reflects
          // the isPlaying state rather than querying the player.
          Box(
            modifier = Modifier
              .align(Alignment.Center)
              .size(80.dp)
              .background(Color.Black.copy(alpha = 0.4f), CircleShape),
            contentAlignment = Alignment.Center
          ) {
            // Shows the current state, not the action: Pause while playing, PlayArrow while
            // paused.
            Icon(
              imageVector = if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
              contentDescription = null,
              tint = Color.White,
              modifier = Modifier.size(48.dp)
            )
          }
        }

        // Barra inferior (título, pistas y progreso)
        Column(
          modifier = Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .padding(horizontal = 40.dp, vertical = 30.dp)
        ) {
          Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
          ) {
            // weight(1f) gives the title whatever width the buttons leave, and one ellipsized line
            // keeps a long title from pushing the buttons off screen.
            Text(
              text = movieTitle,
              color = Color.White,
              fontSize = 28.sp,
              fontWeight = FontWeight.Bold,
              maxLines = 1,
              overflow = TextOverflow.Ellipsis,
              modifier = Modifier.weight(1f).padding(end = 20.dp)
            )
            
            // Botones de control (Audio/Subs)
            Row (horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
              val selectedAudioTrackValue = selectedAudioTrack.value
              // With no selection the label is plain "Audio"; with one, the track name is
              // appended.
              val audioBtnText = selectedAudioTrackValue?.let { "Audio: ${it.name}" } ?: "Audio"
              NetflixActionButton(
                text = audioBtnText, 
                focusRequester = audioBtnFocusRequester,
                modifier = Modifier.focusProperties { 
                  focusDownRightProps(progressBarFocusRequester, subtitleBtnFocusRequester, this)
                }, 
                onClick = {
                  openAudioDialogIfAnyAction(audioTracks, showAudioDialog)
                }
              )

              val selectedSubTrackValue = selectedSubtitleTrack.value
              // A track flagged as the off option reads "Subs: Off" whatever its name; no
              // selection falls back to the generic label.
              val subBtnText = selectedSubTrackValue?.let { if (it.isOffOption) "Subs: Off" else "Subs: ${it.name}" } ?: "Subtítulos"
              NetflixActionButton(
                text = subBtnText, 
                focusRequester = subtitleBtnFocusRequester,
                modifier = Modifier.focusProperties { 
                  focusDownLeftProps(progressBarFocusRequester, audioBtnFocusRequester, this)
                }, 
                onClick = {
                  openSubtitleDialogIfAnyAction(subtitleTracks, showSubtitleDialog)
                }
              )
            }
          }

          Spacer(modifier = Modifier.height(16.dp))

          Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
          ) {
            // While dragging, the label previews the drag target instead of the playing position:
            // dragProgress 0.25 with duration 7_200_000 shows 1_800_000 ms.
            Text(
              text = formatTimeMillis(if (isDraggingSeekbar.value) (dragProgress.floatValue * duration.value).toLong() else currentPosition.value),
              color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium
            )
            
            Spacer(modifier = Modifier.width(16.dp))

            // Fraction of the bar to fill. While dragging it is the drag fraction; otherwise it is
            // position over duration, clamped to 0..1, e.g. 30_000 / 120_000 = 0.25. With a
            // duration of 0 or less it is 0, which avoids dividing by zero.
            val progressValue = if (isDraggingSeekbar.value) dragProgress.floatValue else if (duration.value > 0) (currentPosition.value.toFloat() / duration.value.toFloat()).coerceIn(0f, 1f) else 0f
            
            // The bar is the single focus target for seek keys and the surface for both tap and
            // drag gestures. Its width drives the fill drawn in the content block.
            androidx.compose.foundation.layout.BoxWithConstraints(
              modifier = Modifier
                .weight(1f)
                .height(30.dp)
                .focusRequester(progressBarFocusRequester)
                .onFocusChanged { updateFocusStateAction(isProgressBarFocused, it) }
                .focusProperties {
                  focusUpCancelProps(audioBtnFocusRequester, this)
                }
                .onPreviewKeyEvent { keyEvent ->
                  if (keyEvent.type == KeyEventType.KeyDown) {
                    // Only KeyDown events are examined; every other type returns false. A held key
                    // produces repeated KeyDown events, which the timing logic below relies on.
                    val keyCode = keyEvent.key
                    
                    // Pulsación simple (Centro) para Play/Pause
                    if (keyCode == Key.Enter || keyCode == Key.DirectionCenter) {
                      // Without a player the event is not consumed and can reach other handlers.
                      val player = exoPlayer ?: return@onPreviewKeyEvent false
                      val now = System.currentTimeMillis()
                      
                      // Si han pasado más de 200ms desde el último keyDown, es una pulsación simple (no mantenida)
                      val isSinglePress = (now - lastSeekTime.longValue) > 200
                      // lastSeekTime is shared with the arrow seeks below. A center press less
                      // than 200 ms after an arrow seek is swallowed without toggling. Holding
                      // center toggles only once as long as repeats arrive under 200 ms apart.
                      lastSeekTime.longValue = now
                      
                      if (isSinglePress) {
                        android.util.Log.d("PlayerScreen", "Center KeyDown: Single press detected - toggling Play/Pause")
                        // Decides from the player's own isPlaying, not from the isPlaying state.
                        if (player.isPlaying) player.pause() else player.play()
                        // Forces the controls visible so the badge shows the new state.
                        showControls.value = true
                      }
                      
                      // En cualquier caso, consumimos el evento
                      return@onPreviewKeyEvent true
                    }
                    
                    when (keyCode) {
                    // Arrows seek with a speed ramp: each press within 400 ms of the previous seek
                    // in the same direction moves one level up.
                    Key.DirectionRight, Key.DirectionLeft -> {
                      val player = exoPlayer ?: return@onPreviewKeyEvent false
                      // With a duration of 0 or less nothing moves, but the key is still consumed
                      // below, so focus does not shift sideways.
                      if (duration.value > 0) {
                        val now = System.currentTimeMillis()
                        val timeSinceLastSeek = now - lastSeekTime.longValue
                        val rampUpWindowMs = 400L  // 400ms para subir cada nivel
                        
                        // Detectar cambio de dirección: si el usuario
                        // empezó a ir hacia el lado opuesto, resetear
                        val currentDirection = keyCode == Key.DirectionRight
                        val previousDirection = isSeekingForward.value  // true = adelante, false = atrás
                        
                        // A reversal inside the window restarts at level 1 instead of continuing
                        // the ramp. Outside the window the previous direction does not matter.
                        if (timeSinceLastSeek < rampUpWindowMs && currentDirection != previousDirection) {
                          // El usuario cambió de dirección → resetear a nivel base
                          consecutiveSeeks.value = 1
                          seekMultiplier.value = 1
                          android.util.Log.d("PlayerScreen", "Seek direction changed - resetting to base level")
                        } else if (timeSinceLastSeek < rampUpWindowMs) {
                          // Seguimos manteniendo en la misma dirección → subir nivel
                          consecutiveSeeks.value++
                          
                          val nextLevel = consecutiveSeeks.value

                          // Escala la velocidad de saltos continua: 5s -> 10s -> 20s -> 40s ...
                          seekMultiplier.value = Math.pow(2.0, (nextLevel - 1).toDouble()).toInt().coerceAtLeast(1)

                          // The multiplier is 2^(level-1): levels 1, 2, 3 and 4 give 1, 2, 4 and
                          // 8, i.e. jumps of 5, 10, 20 and 40 s. At high levels toInt saturates at
                          // Int.MAX_VALUE, and the target is clamped to the duration anyway.
                          android.util.Log.d("PlayerScreen", "Seek ramp-up Lv.$nextLevel -> Next jump: ${5000L * seekMultiplier.value}ms")
                        } else {
                          // Nueva pulsación: empezar en nivel mínimo
                          consecutiveSeeks.value = 1
                          // A press 400 ms or more after the last seek starts over with a 5 s
                          // step.
                          seekMultiplier.value = 1
                        }
                        // Direction and time are stored after every arrow seek so the next press
                        // can compare against them.
                        isSeekingForward.value = currentDirection
                        lastSeekTime.longValue = now
                        
                        val baseStep = 5_000L
                        val finalJump = baseStep * seekMultiplier.value

                        // Offsets from the player's live position and clamps to 0..duration. At
                        // 3_000 ms a 5_000 ms backward jump lands at 0; near the end a forward
                        // jump stops exactly at the duration.
                        val target = if (keyCode == Key.DirectionRight) {
                          (player.currentPosition + finalJump).coerceAtMost(duration.value)   
                        } else {
                          (player.currentPosition - finalJump).coerceAtLeast(0L)   
                        }
                        player.seekTo(target)
                        // Writing currentPosition at once makes the bar and labels show the target
                        // immediately.
                        currentPosition.value = target
                        
                        // Mostrar indicador de salto
                        showSeekIndicator.value = true
                        // This counter changes on every key seek and tap seek, so each seek yields
                        // a new value even when showSeekIndicator was already true.
                        keyPressTrigger.intValue++
                      }
                      // Arrow keys are consumed whenever a player exists, even when no seek
                      // happened.
                      true
                    }
                    else -> false
                  }
                  } else false
                }
                .focusable()
                .pointerInput(duration.value) {
                  // Tap-to-skip handler. On every press it skips back 10 s on the left half of the
                  // bar and forward 10 s on the right half; a press exactly at the middle does
                  // nothing. It ignores whether the change was consumed, so it also fires for
                  // presses that start a drag in the handler below. On an 800 px bar, a press at
                  // x=300 seeks back.
                  awaitPointerEventScope {
                    while (true) {
                      val event = awaitPointerEvent()
                      if (event.type == androidx.compose.ui.input.pointer.PointerEventType.Press && duration.value > 0) {
                        // With no change available, x defaults to 0, which counts as the left
                        // half.
                        val tapX = event.changes.firstOrNull()?.position?.x ?: 0f
                        val w = size.width.toFloat()
                        val player = exoPlayer
                        if (player != null && w > 0) {
                          val target = if (tapX < w / 2f) {
                            (player.currentPosition - 10_000L).coerceAtLeast(0L)
                          } else if (tapX > w / 2f) {
                            (player.currentPosition + 10_000L).coerceAtMost(duration.value)
                          } else null
                          if (target != null) {
                            player.seekTo(target)
                            currentPosition.value = target
                            keyPressTrigger.intValue++
                          }
                        }
                      }
                    }
                  }
                }
                .pointerInput(duration.value) {
                  // Each awaitEachGesture pass covers one press-to-release sequence, so the local
                  // flags start fresh for every gesture.
                  awaitEachGesture {
                    var wasDragging = false
                    var moved = false
                    var pressX = 0f
                    var resumeOnRelease = false
                    while (true) {
                      val event = awaitPointerEvent()
                      val isMove = event.type == androidx.compose.ui.input.pointer.PointerEventType.Move
                      if (event.type == androidx.compose.ui.input.pointer.PointerEventType.Press || (isMove && wasDragging)) {
                         // Without a player the gesture ends before any state is touched.
                         val player = exoPlayer ?: break
                         // Playback is held while dragging so the position does not advance under
                         // the finger. On release it plays again only if it played before the press.
                         if (!wasDragging) resumeOnRelease = player.playWhenReady
                         wasDragging = true
                         player.playWhenReady = false
                         isDraggingSeekbar.value = true
                         val change = event.changes.firstOrNull() ?: break
                         // pressX holds where the press began; later moves are measured against
                         // it.
                         if (!isMove) pressX = change.position.x
                         // Only a finger that moves past the touch slop drags; a tap keeps its 10 s skip.
                         if (isMove && kotlin.math.abs(change.position.x - pressX) > viewConfiguration.touchSlop) moved = true
                         // The fraction updates only while the pointer is down, e.g. x=250 on a
                         // 1000 px bar gives 0.25; positions past either end clamp to 0 or 1. A
                         // plain press also sets it, so the time label briefly previews that point
                         // until release.
                         if (change.pressed) {
                           val width = size.width.toFloat()
                           if (width > 0f) {
                             dragProgress.floatValue = (change.position.x / width).coerceIn(0f, 1f)
                           }
                           change.consume()
                         }
                      } else if (event.type == androidx.compose.ui.input.pointer.PointerEventType.Release) {
                        if (wasDragging) {
                           val player = exoPlayer ?: break
                           if (moved) {
                             // A real drag seeks to fraction times duration, e.g. 0.25 × 3_600_000
                             // = 900_000 ms. A tap skips this branch, leaving only the 10 s skip
                             // from the tap handler.
                             val seekToMs = (dragProgress.floatValue * duration.value).toLong()
                             currentPosition.value = seekToMs
                             player.seekTo(seekToMs)
                             android.util.Log.d("PlayerScreen", "Drag ended: seeked to ${seekToMs}ms")
                           }
                           // Restores the playWhenReady captured at the press, so a paused video
                           // stays paused after a drag.
                           player.playWhenReady = resumeOnRelease
                           wasDragging = false
                           isDraggingSeekbar.value = false
                        } else {
                           // A release with no tracked press still clears the drag flag.
                           isDraggingSeekbar.value = false
                        }
                        // The loop ends at release and awaitEachGesture waits for the next press.
                        break
                      }
                    }
                  }
                }
            ) {
              // maxWidth is the bar's width in dp, so progressWidth is, for example, 600.dp × 0.25
              // = 150.dp. The thumb below is shifted left by half its size (9 of 18 dp when
              // focused, 7 of 14 dp otherwise) so its center sits at the fill's end.
              val barWidth = this.maxWidth
              val progressWidth = barWidth * progressValue
              
              // Base (gris translúcido)
              Box(
                modifier = Modifier
                  .align(Alignment.CenterStart)
                  .fillMaxWidth()
                  .height(if (isProgressBarFocused.value) 6.dp else 4.dp)
                  .clip(PillShape)
                  .background(Color.White.copy(alpha = 0.25f))
              )
              // Progreso (sin animación)
              Box(
                modifier = Modifier
                  .align(Alignment.CenterStart)
                  .width(progressWidth)
                  .height(if (isProgressBarFocused.value) 6.dp else 4.dp)
                  .shadow(
                    elevation = if (isProgressBarFocused.value) 12.dp else 6.dp, 
                    shape = PillShape, 
                    spotColor = celeste, 
                    ambientColor = celeste.copy(alpha = 0.8f)
                  )
                  .background(
                    Brush.horizontalGradient(listOf(celeste, Color(0xFF00D9FF))), 
                    PillShape
                  )
              )
              // Thumb/Focus expand
              Box(
                modifier = Modifier
                  .align(Alignment.CenterStart)
                  .offset(x = progressWidth - (if (isProgressBarFocused.value) 9.dp else 7.dp))
                  .size(if (isProgressBarFocused.value) 18.dp else 14.dp)
                  .shadow(6.dp, CircleShape)
                  .background(Color.White, CircleShape)
              )
            }

            Spacer(modifier = Modifier.width(16.dp))
            
            // Remaining time is duration minus position, e.g. 120_000 − 30_000 = 90_000 ms, shown
            // with a leading minus. It uses currentPosition even while dragging, so it does not
            // preview the drag target. With an unknown duration a fixed zero label is shown
            // instead.
            val remaining = duration.value - currentPosition.value
            val remainingStr = if (duration.value > 0) "-${formatTimeMillis(remaining)}" else "00:00"
            Text(
              text = remainingStr,
              color = Color.White.copy(alpha = 0.7f), fontSize = 14.sp, fontWeight = FontWeight.Medium
            )
          }
        }
      }
    }
}
