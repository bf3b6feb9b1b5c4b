// Stand-in for play-services-location's obfuscated Features holder (library internal); only the feature ConfigFactory checks.
package com.google.android.gms.location

import com.google.android.gms.common.Feature

object zzo {
    @JvmField val zzj = Feature("location_listener_request", 1L)
}
