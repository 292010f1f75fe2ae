// Stand-in for the Analytics ktx extension (com.google.firebase.analytics.ktx), which has no jar
// on Maven Central.
@file:JvmName("AnalyticsKt")
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance()
