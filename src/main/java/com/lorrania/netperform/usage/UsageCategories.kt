package com.lorrania.netperform.usage

/**
 * The usage categories shown by the usage tab; UsageOptions hands them to JavaScript as JSON.
 */
data class UsageCategories(val categories: List<String>)
