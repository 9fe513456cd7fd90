/*
 * Checks that the fixed numbers in ResourceIds equal the ids in the generated R class, then uses
 * those numbers to look up real packaged resources under Robolectric. The first test catches the
 * two tables drifting apart. The second shows the numbers still reach a string, a layout with a
 * view id, and a drawable.
 */
package com.taldalix.vibejot

import android.view.LayoutInflater
import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's resources are linked and keep the numbers that ResourceIds holds. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    /**
     * The Robolectric application; its resources are the app's merged resources, so lookups by
     * ResourceIds numbers go through the real resource table.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun resourceIdsMatchTheLinkedResources() {
        // Each pair compares the fixed number with the generated one. A mismatch means the
        // resource was renamed or removed, or its id moved.
        assertEquals(ResourceIds.string.app_name, R.string.app_name)
        assertEquals(ResourceIds.layout.umeng_login_custom, R.layout.umeng_login_custom)
        assertEquals(ResourceIds.id.iv_umeng_back, R.id.iv_umeng_back)
        assertEquals(ResourceIds.mipmap.ic_launcher, R.mipmap.ic_launcher)
        assertEquals(ResourceIds.xml.network_security_config, R.xml.network_security_config)
        assertEquals(ResourceIds.drawable.launch_background, R.drawable.launch_background)
        assertEquals(ResourceIds.drawable.splash_screen, R.drawable.splash_screen)
        assertEquals(ResourceIds.style.LaunchTheme, R.style.LaunchTheme)
        assertEquals(ResourceIds.style.NormalTheme, R.style.NormalTheme)
        assertEquals(ResourceIds.style.PolicyWebTheme, R.style.PolicyWebTheme)
        assertEquals(ResourceIds.style.UmengBridgeTheme, R.style.UmengBridgeTheme)
    }

    @Test
    fun resourcesResolveByTheirFixedNumbers() {
        assertEquals("VibeJot", context.getString(ResourceIds.string.app_name))
        // Inflated with a null parent, so no root is needed and the id search below covers only
        // the inflated tree.
        val view = LayoutInflater.from(context).inflate(ResourceIds.layout.umeng_login_custom, null)
        assertNotNull(view.findViewById(ResourceIds.id.iv_umeng_back))
        assertNotNull(context.getDrawable(ResourceIds.drawable.launch_background))
    }
}
