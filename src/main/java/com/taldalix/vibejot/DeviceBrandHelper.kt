/*
 * Maps the device's Build brand and manufacturer to a vendor channel by lowercase substring
 * matching, testing vendors in a fixed order where the first match wins.
 */
package com.taldalix.vibejot

import android.os.Build

object DeviceBrandHelper {
    /**
     * Each constant carries a lowercase name in value.
     */
    enum class Channel(val value: String) {
        XIAOMI("xiaomi"), VIVO("vivo"), OPPO("oppo"),
        HUAWEI("huawei"), HONOR("honor"), OTHER("other")
    }

    fun getChannel(): Channel {
        // A null BRAND or MANUFACTURER becomes an empty string, which matches no vendor check.
        val brand = Build.BRAND?.lowercase() ?: ""
        val manufacturer = Build.MANUFACTURER?.lowercase() ?: ""
        // Order decides overlaps: a device with brand honor but manufacturer huawei returns
        // HUAWEI, because Huawei is tested first. A device matching no vendor falls back to
        // XIAOMI, so OTHER is never returned here.
        return when {
            isXiaomi(brand, manufacturer) -> Channel.XIAOMI
            isHuawei(brand, manufacturer) -> Channel.HUAWEI
            isHonor(brand, manufacturer) -> Channel.HONOR
            isOppo(brand, manufacturer) -> Channel.OPPO
            isVivo(brand, manufacturer) -> Channel.VIVO
            else -> Channel.XIAOMI
        }
    }

    private fun isXiaomi(brand: String, manufacturer: String) =
        brand.contains("xiaomi") || manufacturer.contains("xiaomi") || brand.contains("redmi")

    private fun isHuawei(brand: String, manufacturer: String) =
        brand.contains("huawei") || manufacturer.contains("huawei")

    private fun isHonor(brand: String, manufacturer: String) =
        brand.contains("honor") || manufacturer.contains("honor")

    private fun isOppo(brand: String, manufacturer: String) =
        brand.contains("oppo") || manufacturer.contains("oppo") ||
            brand.contains("realme") || manufacturer.contains("realme")

    private fun isVivo(brand: String, manufacturer: String) =
        brand.contains("vivo") || manufacturer.contains("vivo") ||
            brand.contains("iqoo") || manufacturer.contains("iqoo")
}
