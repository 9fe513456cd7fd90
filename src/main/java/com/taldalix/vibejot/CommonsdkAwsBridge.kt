/*
 * Stores login-supplied key material in the shared credential source and encrypts business
 * plaintext with it. Both public entry points first wait for SDK pre-initialisation through
 * ensureSdkPreInit, then initialise the crypto context, and only then touch AwsCredentialSource,
 * so that order must stay. setAws writes the pair, reads it back and runs a probe encryption to
 * decide success, while rsaEncryptBusinessPlain refuses to encrypt while the stored key is empty.
 * Failures come back as false, 0 or an empty string, never as a thrown exception.
 */
package com.taldalix.vibejot

import android.app.Application
import android.content.Context
import android.util.Log
import com.taldalix.vibejot.core.util.AwsCredentialSource
import com.taldalix.vibejot.core.util.ConfigValueReader
import com.taldalix.vibejot.core.util.CryptoContextInitializer
import com.calsano.comx.utils.ConfigUtils

/**
 * 将业务登录后的 [setAws] 参数 awkS/awkNum 写入 commonsdk，
 * 使后续业务签名可生成 Aws 版 `cipherTxt`。
 *
 * 壳内业务明文加密见 [rsaEncryptBusinessPlain]（`libvibejot.so` ls.ci）。
 */
object CommonsdkAwsBridge {

    private const val TAG = "CommonsdkAwsBridge"

    /**
     * Returns at once when pre-init is already done; otherwise starts the bootstrap and blocks the
     * calling thread for up to 15 000 ms waiting for it.
     */
    private fun ensureSdkPreInit(context: Context): Boolean {
        if (MobileXSdkBootstrap.isPreInitReady) {
            return true
        }
        // Without an Application instance the bootstrap cannot be started, so the answer is false.
        val app = context.applicationContext as? Application ?: return false
        MobileXSdkBootstrap.run(app)
        return MobileXSdkBootstrap.awaitPreInit(15_000L)
    }

    /**
     * `libvibejot.so` 业务明文加密；awsK 为空或加密失败时返回空串。
     * 验签 `cipherTxt` 仍须 Aws 通路，勿与本方法混用。
     */
    fun rsaEncryptBusinessPlain(context: Context, plain: String): String {
        if (plain.trim().isEmpty()) {
            return ""
        }
        return runCatching {
            if (!ensureSdkPreInit(context)) {
                return ""
            }
            CryptoContextInitializer.initialize(context.applicationContext)
            // An empty or unreadable stored key counts as 0, so nothing is encrypted until setAws
            // has stored a key.
            if (readAwsKLen() <= 0) {
                return ""
            }
            ConfigValueReader.encrypt(plain.trim()) ?: ""
        }.getOrElse { e ->
            Log.e(TAG, "rsaEncryptBusinessPlain", e)
            ""
        }
    }

    private fun safeVestId(): String {
        val result = runCatching { ConfigUtils.getVestId() }
        // Any exception is replaced by a fixed marker; the value only feeds the log line in
        // setAws.
        result.exceptionOrNull()?.let { return "VEST_ID_PLACEHOLDER" }
        return result.getOrThrow()
    }

    fun readAwsKLen(): Int {
        // A null key counts as length 0, and a throwing read also gives 0.
        val result = runCatching { AwsCredentialSource.readKey()?.length ?: 0 }
        result.exceptionOrNull()?.let { return 0 }
        return result.getOrThrow()
    }

    fun readAwsNum(): Int {
        val result = runCatching { AwsCredentialSource.readNum() }
        result.exceptionOrNull()?.let { return 0 }
        return result.getOrThrow()
    }

    fun setAws(
        context: Context,
        awkS: String,
        awkNum: String,
    ): Boolean {
        if (awkS.trim().isEmpty() || awkNum.trim().isEmpty()) {
            return false
        }
        return runCatching {
            if (!ensureSdkPreInit(context)) {
                Log.w(TAG, "preInit 未就绪，跳过 setAws")
                LoginDebugEmitter.log("CommonsdkAws", "preInit 未完成，Aws 同步跳过")
                return@runCatching false
            }
            CryptoContextInitializer.initialize(context.applicationContext)
            AwsCredentialSource.writeKeyPair(awkS.trim(), awkNum.trim())
            val awsKLen = AwsCredentialSource.readKey().orEmpty().length
            val awsNum = AwsCredentialSource.readNum()
            // Encrypts a fixed probe string right after the write; a non-empty ciphertext is the
            // only proof that encryption works with the new key, and a failure keeps its stack
            // trace for the warning below.
            val (encryptOk, encryptStack) = runCatching {
                val t = ConfigValueReader.encrypt("ping") ?: ""
                Log.i(TAG, "m1 ping encrypt cipherLen=${t.length} awsNum=$awsNum")
                t.isNotEmpty()
            }.fold(
                onSuccess = { it to null },
                onFailure = {
                    val stack = Log.getStackTraceString(it)
                    Log.e(TAG, "m1 ping encrypt failed awsNum=$awsNum", it)
                    false to stack
                },
            )
            // All three checks must hold; for example awsKLen=32, awsNum=1, encryptOk=false gives
            // false.
            val ok = awsKLen > 0 && awsNum >= 0 && encryptOk
            Log.i(TAG, "setAws ok=$ok vestId=${safeVestId()} awsKLen=$awsKLen awsNum=$awsNum encryptOk=$encryptOk")
            LoginDebugEmitter.log(
                "CommonsdkAws",
                when {
                    ok -> "Aws 就绪 awsNum=$awsNum awsKLen=$awsKLen"
                    awsKLen == 0 -> "Aws 写入后 getAwsK 为空（检查 vestId/awks 解密）"
                    !encryptOk -> "libvibejot RSA 加密失败 awsNum=$awsNum（ls.ci），需技术中心查 .so"
                    else -> "Aws 未就绪 awsNum=$awsNum"
                },
            )
            if (!encryptOk && encryptStack != null && encryptStack.isNotBlank()) {
                Log.w(TAG, "encrypt stack: $encryptStack")
            }
            ok
        }.getOrElse { e ->
            Log.e(TAG, "setAws failed", e)
            LoginDebugEmitter.log("CommonsdkAws", "Aws 写入失败 ${e.message}")
            false
        }
    }
}
