package com.zalvatro.app

// Data model for version comparison
data class UpdateStatus(
    val isUpdateRequired: Boolean,
    val currentVersion: String,
    val latestVersion: String,
    val downloadUrl: String = ""
)
