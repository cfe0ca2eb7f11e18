package com.zalvatro.v6.ui.screens.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * One shared lambda for the back icon, built once and reused instead of a new one on every screen.
 */
object PlayerScreenSingletons {
    // Ícone de voltar singleton — usa drawable vetorial interno do Material Icons (não é XML de projeto)
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Atrás",
            tint = Color.White
        )
    }
}
