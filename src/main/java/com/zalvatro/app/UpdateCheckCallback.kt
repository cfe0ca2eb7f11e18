package com.zalvatro.app

// Receives the result of an update check
interface UpdateCheckCallback {
    /**
     * Exactly one of these two methods is expected to receive each check's outcome.
     */
    fun onUpdateCheckComplete(updateStatus: UpdateStatus)
    fun onUpdateCheckError(error: String)
}
