/*
 * Builds the signed parameter map for business requests. buildQuery first syncs the token and key
 * material through CommonsdkAwsBridge.setAws, then gathers caller and SDK config parameters into a
 * sorted TreeMap and joins them into a sign string. It appends the device id, encrypts that text
 * through rsaEncryptBusinessPlain, and hashes the ciphertext plus the stored key into the
 * signature. Each step can abort the whole build with null, and any thrown exception also ends in
 * null.
 */
package com.taldalix.vibejot

import android.content.Context
import android.util.Log
import com.taldalix.vibejot.core.util.AwsCredentialSource
import com.calsano.comx.module.MobileXConfig
import com.calsano.comx.utils.ConfigUtils
import java.security.MessageDigest
import java.util.TreeMap

/**
 * 业务接口 `cipherTxt` + `sign` 组参。
 *
 *  - **signString**: 参数按 key **字典序排序**后拼成 A=B&C=D&
 *  - **cipherTxt**: signString + `bizCodeAbc=<udid>&` 经 [CommonsdkAwsBridge.rsaEncryptBusinessPlain] 加密
 *  - **sign**: MD5(cipherTxt + awsK)
 */
object CommonsdkBusinessSign {

    private const val TAG = "CommonsdkBusinessSign"
    /**
     * Pool of 36 characters for the nonce; generateNonceStr draws six distinct ones from it.
     */
    private const val NONCE_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"

    /** 字典序风格拼串（A=B&C=D&），空值跳过 */
    private fun concatSignString(params: Map<String, String>): String {
        // Output follows the map's iteration order; buildQuery passes a TreeMap, which is where
        // the key sorting comes from. Blank values are dropped, so a=1 and b=" " give "a=1&".
        val sb = StringBuilder()
        for ((key, raw) in params) {
            val value = raw.trim()
            if (value.isEmpty()) continue
            sb.append(key).append('=').append(value).append('&')
        }
        return sb.toString()
    }

    private fun generateNonceStr(): String {
        val sb = StringBuilder()
        val chars = NONCE_CHARS.toCharArray()
        // Keeps drawing until six distinct characters are collected; repeats are rejected by
        // indexOf. Math.random() stays below 1.0, so the index is always within 0..35.
        while (sb.length < 6) {
            val ch = chars[(Math.random() * chars.size).toInt()]
            if (sb.indexOf(ch) < 0) {
                sb.append(ch)
            }
        }
        return sb.toString()
    }

    /** `MachineUtil.getUserUdidNormal()` 真实反射，壳内没有时回退空串 */
    private fun machinePlainUdid(): String =
        runCatching {
            // Any failure here, such as a missing class or method or a non-String result, ends in
            // an empty id.
            val machineCls = Class.forName("com.taldalix.vibejot.core.util.DeviceIdUtils")
            machineCls.getMethod("getUdid").invoke(null) as? String
        }.getOrNull()?.trim().orEmpty()

    /** MD5 小写十六进制；每个字符取低 8 位作字节 */
    private fun string2Md5Commonsdk(input: String): String {
        if (input.isEmpty()) return ""
        return runCatching {
            val md = MessageDigest.getInstance("MD5")
            val chars = input.toCharArray()
            val bytes = ByteArray(chars.size)
            for (i in chars.indices) bytes[i] = chars[i].code.toByte()
            val digest = md.digest(bytes)
            val sb = StringBuilder()
            for (b in digest) {
                val num = b.toInt() and 0xFF
                // Pads single hex digits, so byte 0x0A becomes "0a", which keeps the digest at 32
                // characters.
                if (num < 0x10) sb.append('0')
                sb.append(Integer.toHexString(num))
            }
            sb.toString()
        }.getOrElse { "" }
    }

    /**
     * 返回签名后的参数表（含 cipherTxt / sign / token / productId / vestId / channel / osType /
     * version / dtnmd / sdkIntVersion / timestamp / nonceStr / 业务参数）。
     * [timestamp] / [nonceStr] 不使用，均在此重新生成；[merge] 为 false 时结果不含 [extraParams] 的 key。
     * 失败返回 null。
     */
    @Suppress("LongParameterList")
    fun buildQuery(
        context: android.content.Context,
        token: String,
        awks: String,
        awkn: String,
        timestamp: String,
        nonceStr: String,
        extraParams: Map<String, String> = emptyMap(),
        merge: Boolean = true,
    ): Map<String, String>? {
        return runCatching {
            CommonsdkPrivacyDiagnostics.ensureCryptoContext(context)
            OaidPlatformBridge.syncOaidToMachineUtil(context)
            // An empty token leaves the value ConfigUtils already holds, and that stored value is
            // what lands in the token parameter below.
            if (token.isNotEmpty()) {
                MobileXConfig.updateUserToken(token.trim())
            }
            // Signing depends on the stored key and the native encryption, so nothing is built
            // until setAws reports success.
            if (!CommonsdkAwsBridge.setAws(context, awks.trim(), awkn.trim())) {
                LoginDebugEmitter.log("businessSign", "Aws Bridge 未就绪")
                return@runCatching null
            }
            val awsKey = AwsCredentialSource.readKey().orEmpty()
            if (awsKey.isEmpty()) {
                LoginDebugEmitter.log("businessSign", "awsK 空")
                return@runCatching null
            }

            // 1) 组业务入参：extraParams + productId/vestId/dtnmd/channel/osType/version/sdkIntVersion/token/timestamp/nonceStr
            val business = TreeMap<String, String>()
            // Blank keys or values are dropped; the fixed keys written next overwrite any caller
            // key of the same name.
            for ((rawKey, rawValue) in extraParams) {
                val key = rawKey.trim()
                val value = rawValue.trim()
                if (key.isNotEmpty() && value.isNotEmpty()) business[key] = value
            }
            // Empty config values still go into the map and the output but are left out of the
            // sign string by concatSignString.
            business["productId"] = ConfigUtils.getProductId()?.trim().orEmpty()
            business["vestId"] = ConfigUtils.getVestId()?.trim().orEmpty()
            ConfigUtils.getTeenagerMode()?.let { if (it.isNotBlank()) business["dtnmd"] = it.trim() }
            business["channel"] = ConfigUtils.getChannel()?.trim().orEmpty()
            business["osType"] = ConfigUtils.getPhoneType()?.trim().orEmpty()
            business["version"] = ConfigUtils.getVersionCode()?.trim().orEmpty()
            business["sdkIntVersion"] = ConfigUtils.getComSDKNumberVersion().toString()
            business["token"] = ConfigUtils.getUserToken()?.trim().orEmpty()
            business["timestamp"] = System.currentTimeMillis().toString()
            business["nonceStr"] = generateNonceStr()

            // 2) signString（字典序 A=B&C=D&）
            val signString = concatSignString(business)

            // 3) cipherTxt = rsaEncrypt(signString + "bizCodeAbc=" + plainUdid + "&")
            val plainUdid = machinePlainUdid()
            // For business {a=1, token=t} and udid "u" this gives "a=1&token=t&bizCodeAbc=u&"; an
            // empty udid gives "...bizCodeAbc=&".
            val mix = "${signString}bizCodeAbc=$plainUdid&"
            val cipherTxt = CommonsdkAwsBridge.rsaEncryptBusinessPlain(context, mix)
            if (cipherTxt.isEmpty()) {
                LoginDebugEmitter.log("businessSign", "ls.ci 加密失败")
                return@runCatching null
            }

            // 4) sign = MD5(cipherTxt + awsK)
            val signature = string2Md5Commonsdk(cipherTxt + awsKey)
            if (signature.isEmpty()) {
                LoginDebugEmitter.log("businessSign", "sign 计算失败")
                return@runCatching null
            }

            // 5) 组最终参数表；merge 为 false 时去掉业务参数 key
            val businessKeys = extraParams.keys
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .toSet()
            // A HashMap, so callers get no key order.
            val out = HashMap<String, String>()
            for ((key, value) in business) {
                // Removes every caller-supplied key, including one that matches a fixed key such
                // as token.
                if (!merge && key in businessKeys) continue
                out[key] = value
            }
            out["cipherTxt"] = cipherTxt
            out["sign"] = signature
            LoginDebugEmitter.log(
                "businessSign",
                "原生 sign ok pid=${business["productId"]?.take(8)}... vest=${business["vestId"]?.take(8)}... " +
                    "ch=${business["channel"]} ver=${business["version"]} sdk=${business["sdkIntVersion"]} " +
                    "awsK.len=${awsKey.length} cipher.len=${cipherTxt.length} bizAbc.len=${plainUdid.length} " +
                    "extra=[${businessKeys.joinToString(",")}] mergeQuery=$merge",
            )
            out
        }.getOrElse { e ->
            Log.e(TAG, "buildQuery", e)
            LoginDebugEmitter.log("businessSign", "失败 ${e.message}")
            null
        }
    }
}
