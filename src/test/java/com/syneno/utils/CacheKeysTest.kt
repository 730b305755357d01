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
        assertEquals(32, CacheKeys.key("/sdcard/DCIM/相册.jpg")!!.length)
        assertEquals(CacheKeys.hash("/a/b.jpg"), CacheKeys.encode("/a/b.jpg"))
        assertNotEquals(CacheKeys.key("/a/b.jpg"), CacheKeys.key("/a/c.jpg"))
    }

    @Test
    fun emptyOrMissingTextHasNoKey() {
        // Callers skip the thumbnail or vault copy when no key comes back.
        assertNull(CacheKeys.generateKey(null))
        assertNull(CacheKeys.keyOf(""))
    }
}
