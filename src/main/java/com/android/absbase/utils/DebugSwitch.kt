package com.android.absbase.utils

/* The app's debug switch (set at start), under the name the ad code reads. */
typealias DebugSwitch = unnamed.DebugSwitch
