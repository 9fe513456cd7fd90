package com.taldalix.vibejot

import android.content.Context
import android.util.Log

object CommonsdkNativeLibGuard {

    private const val TAG = "CommonsdkNative"

    @Volatile
    private var loaded: Boolean = false

    fun isLoaded(): Boolean = loaded

    /**
     * Maps the package name to a bundled shared library **base name** (the `LIB_NAME` part of
     * `lib<LIB_NAME>.so`): the last non-empty segment of the package name, or `"unknown"`.
     */
    fun libraryNameForPackage(packageName: String): String {
        // For example "com.taldalix.vibejot" gives "vibejot", and "a.b." gives "b" because empty
        // segments are skipped; an empty package name yields "unknown".
        val last = packageName.split('.').lastOrNull { it.isNotEmpty() }
        return last ?: "unknown"
    }

    fun tryLoad(context: Context): Boolean {
        // Once a load has succeeded, later calls return without loading again.
        if (loaded) return true
        val libName = libraryNameForPackage(context.packageName)
        return try {
            System.loadLibrary(libName)
            // Set only after loadLibrary returns, so a failed load leaves the guard retryable on
            // the next call.
            loaded = true
            Log.i(TAG, "System.loadLibrary(\"$libName\") ok → lib$libName.so")
            true
        } catch (e: UnsatisfiedLinkError) {
            Log.e(
                TAG,
                buildString {
                    append("缺少 lib")
                    append(libName)
                    append(".so（包名=")
                    append(context.packageName)
                    append("）。")
                    append("请向技术中心索取与 pid/vid 绑定的 native 库，")
                    append("放入 android/app/src/main/jniLibs/<abi>/lib")
                    append(libName)
                    append(".so ")
                    append("或在 android/local.properties 配置 vendor.native.libs.dir=绝对路径；")
                    append("模拟器需 x86_64 目录，真机需 arm64-v8a（可选 armeabi-v7a）。")
                },
                e,
            )
            false
        }
    }
}
