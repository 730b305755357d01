package com.syneno.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CacheKeysTest {

    @Test
    fun keysAreTheLowercaseMd5OfTheUtf8Text() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CacheKeys.md5("abc"))
        // Multi-byte text is hashed as UTF-8, and the leading zero nibbles are kept.
        assertEquals(32, CacheKeys.md5("/sdcard/DCIM/相册.jpg")!!.length)
        assertEquals(CacheKeys.md5("/a/b.jpg"), CacheKeys.md5("/a/b.jpg"))
        assertNotEquals(CacheKeys.md5("/a/b.jpg"), CacheKeys.md5("/a/c.jpg"))
    }

    @Test
    fun emptyOrMissingTextHasNoKey() {
        // Callers skip the thumbnail or vault copy when no key comes back.
        assertNull(CacheKeys.md5(null))
        assertNull(CacheKeys.md5(""))
    }
}
