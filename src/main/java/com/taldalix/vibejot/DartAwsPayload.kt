/*
 * Immutable holder for five string values; equality compares all five.
 */
package com.taldalix.vibejot

data class DartAwsPayload(
    val vestId: String,
    val plainAwsK: String,
    val plainAwsNum: String,
    val awks: String,
    val awkn: String,
)
