/*
 * Carries one analytics event: a required category and action, an optional label and value, and
 * custom dimensions and metrics keyed by integer index.
 */
package com.sydania.news.analytics

class AnalyticsEvent(
        val category: String,
        val action: String,
        val label: String? = null,
        val value: Int? = null,
        val customDimensions: MutableMap<Int, String>? = null,
        val customMetrics: MutableMap<Int, Float>? = null
) {

    companion object
}
