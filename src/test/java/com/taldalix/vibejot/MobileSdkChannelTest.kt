/*
 * Calls the mobile_sdk channel as Dart does and checks its answers with ServerCrypto, read out of
 * the test server by reflection, so the keys that issue the pre-config also decrypt and verify
 * what the channel produces. Key material arrives in two forms, the encrypted awks/awkn pair from
 * the pre-config and the plain key with its number; each sync call answers the key number it took,
 * 1, or 0 when it refused the material. Tests run in name order, so the "a" test meets the SDK
 * before awaitMobileXReady has run.
 */
package com.taldalix.vibejot

import com.calsano.comx.utils.ConfigUtils
import com.taldalix.vibejot.core.util.AwsCredentialSource
import com.taldalix.vibejot.core.util.DeviceIdUtils
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.ServerCrypto
import server.StubServer
import java.net.URLDecoder

/** The com.example.vibejot/mobile_sdk channel, called as Dart calls it, with the key material the backend stand-in issues. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class MobileSdkChannelTest {
    companion object {
        const val CHANNEL = "com.example.vibejot/mobile_sdk"
        val server: StubServer get() = testServer
        /**
         * Reads StubServer's private crypto field once, on first use, and casts it to
         * ServerCrypto.
         */
        val crypto by lazy { StubServer::class.java.getDeclaredField("crypto").apply { isAccessible = true }.get(server) as ServerCrypto }
    }

    private lateinit var messenger: BinaryMessenger

    @Before
    fun startApp() {
        server
        messenger = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine.dartExecutor.binaryMessenger
    }

    private fun call(method: String, args: Map<String, Any?> = emptyMap()) = callChannel(messenger, CHANNEL, method, args, 30_000)

    /** The pre-config's awks/awkn as Dart holds them; under another vest id they are stale. */
    private fun aws(vestId: String = "YOUR_VENDOR_VID") = crypto.preConfig(vestId).let { mapOf("awks" to it["awsK"], "awkn" to it["awsNum"]) }

    private fun ready() = assertEquals(true, call("awaitMobileXReady").value)

    @Test
    fun aBeforePreInitTheCallsRefuseThenDartStartsTheSdk() {
        // Arguments are checked before readiness: an empty plain is INVALID, a real one NOT_READY,
        // and the plain udid is still empty.
        assertEquals("INVALID", call("rsaEncryptPlain", mapOf("plain" to "")).errorCode)
        assertEquals("NOT_READY", call("rsaEncryptPlain", mapOf("plain" to "13800001111")).errorCode)
        assertEquals("", call("getNativePlainUdid").value)

        // deferNativePreInit answers null; awaitMobileXReady then returns true, and from then on
        // the key number is 1.
        assertNull(call("deferNativePreInit").value)
        ready()
        assertEquals(1, call("getAwsNum").value)
        assertEquals(DeviceIdUtils.getUdid(), call("getNativePlainUdid").value)
        assertEquals(ConfigUtils.getMd5Udid(), call("getNativeMd5Udid").value)
        // The SDK version comes back as a String of ConfigUtils' number.
        assertEquals(ConfigUtils.getComSDKNumberVersion().toString(), call("getNativeSdkIntVersion").value)
    }

    @Test
    fun keyMaterialFromThePreConfigEncryptsForTheServer() {
        ready()
        // The plain key and its number "1" for the accepted vest id, in the form syncPlainAws and
        // ensureNativeAws take them.
        val plain = mapOf("vestId" to "YOUR_VENDOR_VID", "plainAwsK" to crypto.awsK(1), "plainAwsNum" to "1")
        assertEquals(1, call("syncPreConfigAws", aws()).value)
        // The bridge variant takes the pair as awkS/awkNum and reports ok, number 1 and a key
        // length of 32.
        assertEquals(mapOf("ok" to true, "awsNum" to 1, "awsKLen" to 32),
            call("syncPreConfigAwsBridge", mapOf("awkS" to aws()["awks"], "awkNum" to aws()["awkn"])).value)
        assertEquals(1, call("ensureNativeAws", aws() + plain).value)
        assertEquals(1, call("syncPlainAws", plain).value)
        assertEquals(true, call("refreshNativePreConfigAws").value)
        // After every sync the stored key is crypto.awsK(1), and what rsaEncryptPlain returns
        // decrypts back to its plain text with the server's keys.
        assertEquals(crypto.awsK(1), AwsCredentialSource.readKey())
        assertEquals("13800001111", crypto.decrypt(call("rsaEncryptPlain", aws() + ("plain" to "13800001111")).value as String))
        // rsaEncryptBusinessPlain gets no key material and still encrypts with the stored key.
        assertEquals("13900002222", crypto.decrypt(call("rsaEncryptBusinessPlain", mapOf("plain" to "13900002222")).value as String))
    }

    @Test
    fun signedQueriesOpenOnTheServer() {
        ready()
        // token is empty here, yet the signed query carries ConfigUtils' user token and the udid
        // under bizCodeAbc, so the channel fills those in itself.
        val args = aws() + mapOf("token" to "", "timestamp" to "1", "nonceStr" to "AAAAAA", "extraParams" to mapOf("phone" to "13800001111"))
        @Suppress("UNCHECKED_CAST")
        val query = call("buildNativeBusinessSignQuery", args).value as Map<String, String>
        val signed = crypto.verify(query)
        assertEquals(listOf("13800001111", DeviceIdUtils.getUdid(), ConfigUtils.getUserToken()),
            listOf(signed["phone"], signed["bizCodeAbc"], signed["token"]))
        @Suppress("UNCHECKED_CAST")
        val unmerged = call("buildNativeBusinessSignQuery", args + ("mergePlainExtraToQuery" to false)).value as Map<String, String>
        // With mergePlainExtraToQuery false, phone is missing from the plain query and appears
        // only once crypto.verify opens the signed part.
        assertEquals(null to "13800001111", unmerged["phone"] to crypto.verify(unmerged)["phone"])
        // An empty awks makes the builder return null rather than a query.
        assertNull(call("buildNativeBusinessSignQuery", args + ("awks" to "")).value)

        // encryptPlatNative returns a URL-encoded query string; splitting on & and decoding each
        // value gives the map crypto.verify takes.
        val plat = (call("encryptPlatNative", mapOf("extra" to "N0NCE1")).value as String).split("&")
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        assertEquals("N0NCE1", crypto.verify(plat)["nonceStr"])
        val probe = call("probeComArgsEncrypt", mapOf("extra" to "N0NCE1")).value as Map<*, *>
        // probeComArgsEncrypt reports success with an empty error string.
        assertEquals(listOf(true, ""), listOf(probe["encryptOk"], probe["error"]))
        val diagnostics = call("getPrivacyCenterDiagnostics").value as Map<*, *>
        assertEquals(listOf(true, 1, true, ConfigUtils.getMd5Udid()),
            listOf(diagnostics["encryptOk"], diagnostics["awsNum"], diagnostics["hasUserToken"], diagnostics["md5Udid"]))
    }

    @Test
    fun staleKeyMaterialIsRefusedAndTheNativePreConfigRecovers() {
        ready()
        // A pair issued for another vest id is refused with 0, leaves the key number at 0, and
        // rsaEncryptPlain then fails with AWS_NOT_READY.
        val stale = aws("an-older-vest-id")
        assertEquals(0, call("syncPreConfigAws", stale).value)
        assertEquals(0, call("getAwsNum").value)
        assertEquals("AWS_NOT_READY", call("rsaEncryptPlain", stale + ("plain" to "13800001111")).errorCode)
        // With nothing usable from Dart, the key set is fetched again from the pre-config.
        assertEquals(1, call("ensureNativeAws", stale + ("vestId" to "YOUR_VENDOR_VID")).value)
        assertEquals(crypto.awsK(1), AwsCredentialSource.readKey())
        // The stale pair is still refused after recovery, while the plain key for the accepted
        // vest id is taken with 1, after which rsaEncryptPlain works with no key arguments.
        assertEquals(0, call("syncPreConfigAws", stale).value)
        assertEquals(1, call("syncPlainAws", mapOf("plainAwsK" to crypto.awsK(1), "plainAwsNum" to "1", "vestId" to "YOUR_VENDOR_VID")).value)
        assertEquals("13800001111", crypto.decrypt(call("rsaEncryptPlain", mapOf("plain" to "13800001111")).value as String))
    }

    @Test
    fun startAppConfigRecommendsAndPolicies() {
        ready()
        // Kept to show that the guest refresh below leaves the user token alone.
        val token = ConfigUtils.getUserToken()
        // The complaint URL sits under the server's base URL, while the privacy-center entry is
        // the bare value "center".
        val complain = "${server.baseUrl}kefu"
        val recommend = listOf(mapOf("key" to "dmComplainUrl", "nameCn" to complain), mapOf("key" to "dmPrivacyCenterUrl", "nameCn" to "center"))
        assertEquals(true, call("syncStartAppConfig", mapOf("recommend" to recommend)).value)
        assertEquals(complain, call("getNativeComplainUrl").value)
        // getRecommendHttpUrl gives an empty string for dmPrivacyCenterUrl, whose value here is
        // "center".
        assertEquals("", call("getRecommendHttpUrl", mapOf("key" to "dmPrivacyCenterUrl")).value)
        // Without a recommend list the sync answers false.
        assertEquals(false, call("syncStartAppConfig").value)
        // The guest refresh reads the server's config again, which names no complaint page.
        assertEquals(true, call("refreshNativeConfigAfterGuest").value)
        assertEquals("", call("getNativeComplainUrl").value)
        assertEquals(token, ConfigUtils.getUserToken())

        val authKey = "a".repeat(90)
        // The first sync sets app id, secret and a 90-character auth key; the second, with no
        // secret and a short auth key, leaves the cache holding the app id, a null secret and the
        // earlier auth key.
        assertNull(call("syncThirdConfig", mapOf("wxAppId" to "wx0123456789abcdef", "wxAppSecret" to "s", "umengAppKey" to "k", "umengAuthKey" to authKey)).value)
        assertNull(call("syncThirdConfig", mapOf("wxAppId" to "wx0123456789abcdef", "umengAuthKey" to "short")).value)
        assertEquals(listOf("wx0123456789abcdef", null, authKey),
            listOf(NativeThirdConfigCache.wxAppId, NativeThirdConfigCache.wxAppSecret, NativeThirdConfigCache.umengAuthKey))

        // The local privacy URL carries the same vendor channel getVendorChannel returns.
        assertEquals("vibejot://local/privacy_policy?ch=huawei", call("getPrivacyPolicyLocalUrl").value)
        // privacyPolicyFetch returns a path's HTML page, and null for an empty path.
        val page = call("privacyPolicyFetch", mapOf("path" to "pry-pcy/ap-ct-pcy")).value as String
        assertTrue(page, page.contains("<title>隐私政策</title>"))
        assertNull(call("privacyPolicyFetch", mapOf("path" to "")).value)
    }
}
