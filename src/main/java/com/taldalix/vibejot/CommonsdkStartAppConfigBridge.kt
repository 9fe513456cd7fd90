/*
 * Writes a recommend list sent from Dart into the config cache for InitConfigRecommends and
 * ConfigUtils to read. applyFromDart picks the recommend or dic list, turns each map into a
 * RecommendListModel, puts the list on the cached or a new BaseConfigModel, optionally sets the
 * token, then saves it as a code-0 ResultBean through a reflective call. Any early exit or failed
 * save returns false.
 */
package com.taldalix.vibejot

import android.util.Log
import com.calsano.comx.bean.BaseConfigModel
import com.calsano.comx.bean.RecommendListModel
import com.calsano.comx.bean.ResultBean
import com.calsano.comx.net.factory.ConfigManager
import com.calsano.comx.utils.ConfigUtils
import com.calsano.comx.xfg.InitConfigRecommends

/**
 * 将 Flutter 侧传入的 recommend 列表写入 [ConfigManager] 缓存，
 * 供 [InitConfigRecommends] / [ConfigUtils] 读取 recommend 各业务 key＝值。
 *
 * 实现说明：通过反射调用 ConfigManager 内部方法 saveConfig(ResultBean) 写入缓存。
 */
object CommonsdkStartAppConfigBridge {
    private const val TAG = "CommonsdkConfigBridge"

    fun applyFromDart(args: Map<String, Any?>): Boolean {
        if (!CommonsdkNativeLibGuard.isLoaded()) {
            Log.w(TAG, "libvibejot.so 未加载，跳过 recommend 注入")
            return false
        }
        // Only elements that are maps are kept; a missing or non-list value gives null.
        val dic = (args["dic"] as? List<*>)?.mapNotNull { it as? Map<String, Any?> }
        val recommend = (args["recommend"] as? List<*>)?.mapNotNull { it as? Map<String, Any?> }
        // recommend 非空时优先使用，否则退回 dic
        val source = if (!recommend.isNullOrEmpty()) recommend else dic
        // Null and empty both count as nothing to apply; for example, an empty recommend list with
        // no dic returns false.
        if (source.isNullOrEmpty()) {
            Log.w(TAG, "dic/recommend 均为空，跳过注入")
            return false
        }
        val recommendList = parseRecommendList(source)
        if (recommendList.isEmpty()) {
            Log.w(TAG, "解析 recommend 为空，跳过注入")
            return false
        }

        // Reusing the cached model keeps its other fields, while recommend is replaced as a whole.
        val model = loadOrCreateModel()
        model.recommend = recommendList
        val tokenArg = (args["token"] as? String).orEmpty()
        val token = tokenArg.trim()
        // A blank token leaves any existing userToken as it is, and ConfigUtils.updateUserToken is
        // called only after a successful save.
        if (token.isNotEmpty()) {
            model.userToken = token
        }

        val resultBean = ResultBean<BaseConfigModel>()
        resultBean.code = 0
        resultBean.msg = "dart startApp"
        resultBean.data = model

        val applied = applyResultBean(resultBean)
        if (applied && token.isNotEmpty()) {
            ConfigUtils.updateUserToken(token)
        }
        if (applied) {
            // The debug line keeps only the first 80 characters of the URL that was read back.
            val dm = InitConfigRecommends.getInstance().getRecommendModel("dmPrivacyCenterUrl")?.nameCn
            Log.i(
                TAG,
                "recommend 已注入 MMKV count=${recommendList.size} dmPrivacyCenterUrl=${dm.orEmpty()}",
            )
            LoginDebugEmitter.log(
                "CommonsdkConfig",
                "recommend 注入 ok dmPrivacyCenterUrl=${(dm.orEmpty()).take(80)}",
            )
        }
        return applied
    }

    private fun parseRecommendList(maps: List<Map<String, Any?>>): List<RecommendListModel> {
        val out = ArrayList<RecommendListModel>(maps.size)
        for (m in maps) {
            // A key that is present but blank stays "" and does not fall through to zone, so
            // {"key":" ","zone":"a"} is skipped.
            val key =
                m["key"]?.toString()?.let { it.trim() }
                    ?: m["zone"]?.toString()?.let { it.trim() }
                    ?: ""
            if (key.isEmpty()) continue
            // An entry with none of cn, nameCn or value is skipped, but an empty string in any of
            // them is kept.
            val nameCn =
                m["cn"]?.toString()?.let { it.trim() }
                    ?: m["nameCn"]?.toString()?.let { it.trim() }
                    ?: m["value"]?.toString()?.let { it.trim() }
                    ?: continue
            val ist = m["ist"] ?: m["isstart"]
            out.add(
                RecommendListModel().apply {
                    this.key = key
                    this.nameCn = nameCn
                    this.isstart = parseInt(ist, 1)
                },
            )
        }
        return out
    }

    /**
     * Non-Int numbers are truncated, so 2.9 gives 2; strings must parse as integers, so "2.9"
     * gives the default, which is 1 for isstart.
     */
    private fun parseInt(value: Any?, default: Int): Int =
        when (value) {
            null -> default
            is Int -> value
            is Number -> value.toInt()
            else -> value.toString().toIntOrNull() ?: default
        }

    private fun loadOrCreateModel(): BaseConfigModel =
        try {
            // If reading the cache throws, an empty model is used and the write still goes ahead.
            if (ConfigManager.hasCachedConfig()) {
                ConfigManager.getCachedConfig()
            } else {
                BaseConfigModel()
            }
        } catch (t: Throwable) {
            Log.w(TAG, "读取已有 BaseConfigModel 失败，使用空模型", t)
            BaseConfigModel()
        }

    @Suppress("DEPRECATION")
    private fun applyResultBean(model: ResultBean<BaseConfigModel>): Boolean =
        try {
            // If the method "saveConfig(ResultBean)" is missing or throws, this is caught and
            // reported as false.
            val manager = ConfigManager.create()
            // getDeclaredMethod finds only a method declared on ConfigManager itself whose
            // parameter type is exactly ResultBean; isAccessible lets a non-public one be invoked.
            val saveConfig =
                ConfigManager::class.java.getDeclaredMethod(
                    "saveConfig",
                    ResultBean::class.java,
                )
            saveConfig.isAccessible = true
            saveConfig.invoke(manager, model)
            true
        } catch (t: Throwable) {
            Log.e(TAG, "applyResultBean 反射失败", t)
            LoginDebugEmitter.log("CommonsdkConfig", "recommend 注入失败 ${t.message}")
            false
        }
}
