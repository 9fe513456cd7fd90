package com.taldalix.vibejot

/** The vendor channel this build is for (BuildConfig.VENDOR_CHANNEL). */
object VendorChannelResolver {
    fun resolve(): String = BuildConfig.VENDOR_CHANNEL
}
