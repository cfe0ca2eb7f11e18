package com.zalvatro.v6.network

import androidx.annotation.Keep

// =============================================================================
// ── AUTENTICACIÓN ─────────────────────────────────────────────────────────────
// POST checklink.php   → verifica el código del dispositivo.
// POST insertCodeToDatabase.php→ registra el código de un dispositivo.
// =============================================================================

/** Solicitud de verificación de código. */
@Keep
data class CheckLinkRequest(val uniqueID: String)
