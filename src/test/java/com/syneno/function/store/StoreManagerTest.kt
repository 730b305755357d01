package com.syneno.function.store

import android.graphics.BitmapFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.AppHelper
import unnamed.FontManager
import unnamed.StorageDirs
import stubserver.StoreServer
import java.io.File
import java.net.URL

/**
 * The effects store's config and catalogue, as the store's server (here its local stand-in)
 * sends them: the config names the catalogue, whose effects are filed by type with their
 * addresses and their paid flag.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StoreManagerTest {
    @Before
    fun setUp() {
        AppHelper.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun theConfigLeadsToTheCatalogueWhoseEffectsAreFiledByType() {
        val server = StoreServer(0, File("stubs/stubserver/store")).apply { start() }
        try {
            val configFile = File.createTempFile("config", "")
            configFile.writeBytes(URL("http://127.0.0.1:${server.port}/3c17045b/config2").readBytes())
            val config = ConfigBean.parse(configFile.path)!!
            assertEquals("1-100", config.version)

            StoreManager.getInstance().parseOnlineData(String(URL(config.url).readBytes()))
            val backgrounds = StoreManager.getInstance().type8Effects
            val free = backgrounds["com.syneno.plugins.background.photo.sky"]!!
            val paid = backgrounds["com.syneno.plugins.background.photo.sunset"]!!
            assertEquals(2, backgrounds.size)
            assertFalse(free.isNeedBuy)
            assertTrue(paid.isNeedBuy)
            // The makeup looks (type 3) are also kept with the general (type 4) effects.
            assertEquals(StoreManager.getInstance().livePhotoEffects.keys, StoreManager.getInstance().getGeneralEffects().keys)
            assertEquals(free, StoreManager.getInstance().findEffect(free.pkgName))
            // The package's address, joined from the catalogue's host and paths, leads back to its file.
            assertNotNull(BitmapFactory.decodeStream(URL(free.downloadUrl).openStream()))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aConfigFileNotInTheStoreEncodingIsNoConfig() {
        val file = File.createTempFile("config", "")
        file.writeText("ab")
        assertNull(ConfigBean.parse(file.path))
        file.writeText("xx{\"version\": \"38\"}xx")
        assertNull(ConfigBean.parse(file.path))
    }

    @Test
    fun anUnpackedFontIsFoundWhateverTheCaseOfItsFileName() {
        val effect = EffectBean().apply { downloadUrl = "http://127.0.0.1/fonts/Lobster.zip" }
        File(StorageDirs.fontDir).mkdirs()
        File("src/main/assets/fonts/Lobster-Regular.ttf").copyTo(File(StorageDirs.fontDir, "lobster.ttf"), true)
        assertNotNull(FontManager.createTypeface(effect))
    }
}
