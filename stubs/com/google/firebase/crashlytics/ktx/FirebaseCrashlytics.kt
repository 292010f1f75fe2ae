// Stand-in for the Crashlytics ktx extension (com.google.firebase.crashlytics.ktx), which has no
// jar on Maven Central.
@file:JvmName("FirebaseCrashlyticsKt")
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
