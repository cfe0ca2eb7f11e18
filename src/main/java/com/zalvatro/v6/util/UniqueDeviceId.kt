/*
 * Resolves a 16-character lowercase hex identifier once, during construction, and exposes it as
 * id. An explicit value passed to the constructor wins and replaces whatever is stored; otherwise
 * a stored value is reused; only when neither exists is one derived by hashing device and hardware
 * attributes. In the first and third cases the value is written both to a file and to
 * SharedPreferences, and reads try the file before the preferences. Reading, saving, MAC lookup
 * and hashing each catch their own exceptions and fall back to a default.
 */
package com.zalvatro.v6.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import java.io.File
import java.net.NetworkInterface
import java.security.MessageDigest
import java.util.Collections
import java.util.UUID

/**
 * DeviceId derived from hardware properties.
 * - Priority: ID passed by Intent, then the globally saved ID, then a newly generated hardware-based ID
 * - The ID is saved to a file and to SharedPreferences
 */
class UniqueDeviceId(
    private val context: Context,
    private val intentUniqueId: String? = null
) {

    /**
     * Assigned exactly once in init and fixed for the lifetime of this instance.
     */
    val id: String

    companion object {
        private const val TAG = "UniqueDeviceId"
        /**
         * Stored in the parent directory of filesDir; readGlobalId and saveIdGlobally both build
         * the path from this name.
         */
        private const val GLOBAL_ID_FILENAME = ". device_unique_id"
    }

    init {
        id = when {
            // ✅ PRIORIDAD 1: Intent (si viene explícito)
            !intentUniqueId.isNullOrEmpty() -> {
                // The value is normalized before saving, so "AB-CD" becomes "abcd000000000000",
                // and it overwrites any previously stored ID.
                val cleanId = cleanDeviceId(intentUniqueId)
                saveIdGlobally(cleanId)
                Log.i(TAG, "📱 [P1] ID desde Intent: $cleanId")
                cleanId
            }

            // ✅ PRIORIDAD 2: ID global guardado (archivo o SharedPreferences)
            else -> {
                // Null means nothing usable was stored or the read failed; a 16-character file
                // value or any non-empty preference counts as usable.
                val globalId = readGlobalId()
                if (!globalId.isNullOrEmpty()) {
                    Log.i(TAG, "📱 [P2] ID global recuperado: $globalId")
                    globalId
                } else {
                    // ✅ PRIORIDAD 3: Generar basado en HARDWARE
                    val newId = generateHardwareBasedId()
                    // Only a newly generated ID is saved here; a recovered ID is returned without
                    // being rewritten.
                    saveIdGlobally(newId)
                    Log.i(TAG, "📱 [P3] Nuevo ID generado: $newId")
                    newId
                }
            }
        }

        Log.i(TAG, "════════════════════════════════════")
        Log.i(TAG, "📱 DEVICE ID: $id")
        Log.i(TAG, "📦 Package: ${context.packageName}")
        Log.i(TAG, "🔧 Método: Hardware-Based (independiente)")
        Log.i(TAG, "════════════════════════════════════")
    }

    // Keeps only hex characters, lowercased, cut or padded to 16 characters
    private fun cleanDeviceId(input: String): String {
        val clean = input.replace(Regex("[^a-fA-F0-9]"), "").lowercase()
        // A 64-character SHA-256 hex digest is cut to its first 16 characters, while "xyz12" keeps
        // only "12" and is padded to "1200000000000000".
        return if (clean.length >= 16) clean.substring(0, 16) else clean.padEnd(16, '0')
    }

    /**
     * ✅ Genera ID basado en HARDWARE
     *
     * CAMPOS USADOS:
     * - Settings.Secure.ANDROID_ID (si es válido)
     * - Build.BOARD, Build.DEVICE, Build.HARDWARE, Build.PRODUCT
     * - Build.MANUFACTURER, Build.MODEL
     * - Display metrics (dimensiones de pantalla)
     * - Dirección MAC (si es válida)
     * - Build.SUPPORTED_ABIS
     */
    private fun generateHardwareBasedId(): String {
        return try {
            val fingerprintParts = mutableListOf<String>()

            // ✅ ANDROID_ID (si es válido)
            @SuppressLint("HardwareIds")
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // One specific ANDROID_ID value is kept out of the fingerprint, and an absent ID
            // leaves this part out.
            if (!androidId.isNullOrEmpty() && androidId != "9774d56d682e549c") {
                fingerprintParts.add("aid:$androidId")
            }

            // ✅ Información de HARDWARE
            fingerprintParts.add("brd:${Build.BOARD}")
            fingerprintParts.add("dev:${Build.DEVICE}")
            fingerprintParts.add("hw:${Build.HARDWARE}")
            fingerprintParts.add("prd:${Build.PRODUCT}")
            fingerprintParts.add("mfr:${Build.MANUFACTURER}")
            fingerprintParts.add("mdl:${Build.MODEL}")

            // ✅ Información de pantalla
            val displayMetrics = context.resources.displayMetrics
            // Width and height are taken in pixels exactly as currently reported.
            fingerprintParts.add("scr:${displayMetrics.widthPixels}x${displayMetrics.heightPixels}")
            fingerprintParts.add("dpi:${displayMetrics.densityDpi}")

            // ✅ Dirección MAC
            val macAddress = getMacAddress()
            // The MAC part is optional; getMacAddress returns an empty string when no valid
            // address is found.
            if (macAddress.isNotEmpty()) {
                fingerprintParts.add("mac:$macAddress")
            }

            // ✅ ABI de CPU
            fingerprintParts.add("abi:${Build.SUPPORTED_ABIS.joinToString(",")}")

            // ✅ Crear hash de todo
            val rawId = fingerprintParts.sorted().joinToString("|")
            val finalId = createHash(rawId)
            // createHash normally yields 64 hex characters, and cleanDeviceId keeps the first 16.
            val cleanId = cleanDeviceId(finalId)

            Log.d(TAG, "🔧 Fuentes usadas: ${fingerprintParts.size}")
            Log.d(TAG, "🔧 Hash generado: ${finalId.substring(0, 32)}...")

            cleanId

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error generando ID: $e")
            // Fallback: ANDROID_ID o UUID aleatorio
            val fallbackId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: UUID.randomUUID().toString()
            cleanDeviceId(createHash(fallbackId))
        }
    }

    /**
     * ✅ Obtiene dirección MAC de interfaces wlan/eth/en
     */
    private fun getMacAddress(): String {
        try {
            // Interfaces are scanned in enumeration order, and the first matching one with a valid
            // MAC wins.
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (networkInterface in interfaces) {
                // Names such as wlan0, eth1 or EN0 match, while a bare "wlan" without digits does
                // not.
                if (networkInterface.name.matches(Regex("wlan\\d+|eth\\d+|en\\d+", RegexOption.IGNORE_CASE))) {
                    val macBytes: ByteArray = networkInterface.hardwareAddress ?: continue
                    if (macBytes.isEmpty()) continue

                    // Uppercase, colon-separated hex matches the uppercase-only pattern in
                    // isValidMacAddress; a six-byte address gives "AA:BB:CC:DD:EE:FF", and other
                    // lengths fail that pattern.
                    val mac = macBytes.joinToString(":") { it.toUpperHexByte() }

                    if (isValidMacAddress(mac)) {
                        return mac
                    }
                }
            }
        } catch (e: Exception) {
            // Ignorar
        }
        return ""
    }

    private fun isValidMacAddress(mac: String): Boolean {
        // Exactly six two-digit uppercase hex groups are required, so lowercase input fails here
        // before the uppercase() check below.
        if (!mac.matches(Regex("^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$"))) return false

        // Addresses in this set are rejected even though they match the pattern.
        val invalidMacs = setOf(
            "00:00:00:00:00:00",
            "FF:FF:FF:FF:FF:FF",
            "02:00:00:00:00:00",
            "AC:DE:48:00:11:22"
        )
        return mac.uppercase() !in invalidMacs
    }

    private fun Byte.toUpperHexByte(): String = "%02X".format(this)
    /**
     * Lowercase two-digit form used by createHash; a negative byte such as -1 formats as "ff".
     */
    private fun Byte.toLowerHexChar(): String = "%02x".format(this)

    /**
     * ✅ Lee ID global desde archivo o SharedPreferences
     */
    private fun readGlobalId(): String? {
        return try {
            val globalFile = File(
                context.filesDir.parent,
                GLOBAL_ID_FILENAME
            )
            if (globalFile.exists()) {
                val savedId = globalFile.readText().trim()
                // Only a trimmed file value of exactly 16 characters is accepted; any other
                // content falls through to SharedPreferences.
                if (savedId.length == 16) {
                    Log.d(TAG, "✅ ID leído desde: ${globalFile.absolutePath}")
                    return savedId
                }
            }

            val prefs = context.getSharedPreferences("device_global", Context.MODE_PRIVATE)
            val prefId = prefs.getString("global_device_id", null)
            // Unlike the file, the preference value is accepted at any non-empty length.
            if (!prefId.isNullOrEmpty()) {
                Log.d(TAG, "✅ ID leído desde SharedPreferences")
                return prefId
            }

            Log.d(TAG, "⚠️ No se encontró ID global guardado")
            null
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error leyendo ID global: ${e.message}")
            null
        }
    }

    /**
     * ✅ Guarda ID globalmente
     */
    private fun saveIdGlobally(deviceId: String) {
        try {
            val globalFile = File(
                context.filesDir.parent,
                GLOBAL_ID_FILENAME
            )
            // writeText replaces any previous file content.
            globalFile.writeText(deviceId)
            Log.d(TAG, "💾 ID guardado en: ${globalFile.absolutePath}")

            val prefs = context.getSharedPreferences("device_global", Context.MODE_PRIVATE)
            // apply() commits asynchronously, so the write completes after this method returns.
            prefs.edit().putString("global_device_id", deviceId).apply()
            Log.d(TAG, "💾 ID guardado en SharedPreferences")

        } catch (e: Exception) {
            // Because both writes share this try block, a failure writing the file also skips the
            // SharedPreferences write.
            Log.e(TAG, "❌ Error guardando ID: ${e.message}")
        }
    }

    private fun createHash(input: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(input.toByteArray(Charsets.UTF_8))
            hashBytes.joinToString("") { it.toLowerHexChar() }
        } catch (e: Exception) {
            // If SHA-256 is unavailable, the decimal hash code without its minus sign is used, so
            // -123 becomes "123", which cleanDeviceId then pads.
            input.hashCode().toString().replace("-", "")
        }
    }
}
