/*
 * Checks several internal helpers by their outputs: header merging, gzip compression, deep JSON
 * merging, host framework detection, handing a binder to a waiting thread and calling it through a
 * proxy, copying a case-insensitive header multimap, SHA-256 hex, and the app's default
 * preferences file. Where a helper copies or merges, the test also checks that its input is left
 * unchanged.
 */
package com.ogury.core.internal

import android.content.ComponentName
import android.content.Context
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.ogury.core.internal.network.HeadersLoader
import java.util.TreeMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InternalJobsTest {

    @Test
    fun mergingHeadersAddsReplacesAndRemovesWithoutTouchingTheBase() {
        val base = linkedMapOf("A" to "1", "B" to "1", "C" to "1")
        // Override "B" replaces, null for "C" removes, and "D" is added; the result keeps the base
        // order with new keys at the end.
        val loader = MergingHeadersLoader(
            object : HeadersLoader { override fun loadHeaders() = base },
            mapOf("B" to "2", "C" to null, "D" to "4")
        )

        assertEquals(linkedMapOf("A" to "1", "B" to "2", "D" to "4"), loader.loadHeaders())
        assertEquals(listOf("A", "B", "D"), loader.loadHeaders().keys.toList())
        // The merge returns a new map, so the base loader's map is left as it was.
        assertEquals(linkedMapOf("A" to "1", "B" to "1", "C" to "1"), base)
        assertTrue(HeadersDefaults.emptyHeadersLoader.loadHeaders().isEmpty())
    }

    @Test
    fun gzipCompressesTextAndLeavesEmptyTextEmpty() {
        // The non-ASCII letters check that the text is encoded as UTF-8, since the decompressed
        // bytes are decoded that way.
        val text = "héllo, héllo, héllo"

        val compressed = GzipUtils.compress(text)

        assertEquals(text, GZIPInputStream(compressed.inputStream()).readBytes().toString(Charsets.UTF_8))
        // Empty text gives zero bytes, not a gzip header with an empty body.
        assertArrayEquals(ByteArray(0), GzipUtils.compress(""))
    }

    @Test
    fun mergeObjectsDeepMergesRemovesOnNullAndMergesArraysByKind() {
        val base = JSONObject("""{"a":1,"o":{"x":1,"y":2},"objects":[{"k":1},{"k":2}],"numbers":[1,2,3],"gone":true}""")
        val overrides = JSONObject("""{"a":2,"o":{"y":3,"z":4},"objects":[{"k":9,"j":0}],"numbers":[7],"gone":null,"new":"n"}""")

        val merged = JsonMerger.mergeObjects(base, overrides)

        // Nested objects merge key by key, object arrays merge element by index (the first element
        // is replaced, the second kept), the number array is replaced whole, null removes "gone",
        // and "new" is appended.
        assertEquals(
            """{"a":2,"o":{"x":1,"y":3,"z":4},"objects":[{"k":9,"j":0},{"k":2}],"numbers":[7],"new":"n"}""",
            merged.toString()
        )
        // The base object is not changed by the merge.
        assertEquals(
            """{"a":1,"o":{"x":1,"y":2},"objects":[{"k":1},{"k":2}],"numbers":[1,2,3],"gone":true}""",
            base.toString()
        )
    }

    @Test
    fun detectorNamesTheHostFrameworkOnTheClassPath() {
        // The engine's stand-in, com.unity3d.player.UnityPlayer, is on the test class path.
        assertEquals("Unity", PlatformDetector().platform.name)
    }

    @Test
    fun connectionHandsTheBinderToAWaitingThreadAndTheProxyCallsTheService() {
        val codes = mutableListOf<Int>()
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("remote.Service")
                codes += code
                reply!!.writeNoException()
                // Code 1 answers a null string, which the proxy's version reads as ""; any other
                // code answers seven times the int it was sent.
                if (code == 1) reply.writeString(null) else reply.writeInt(data.readInt() * 7)
                return true
            }
        }
        val connection = BinderServiceConnection()
        // take() blocks on another thread until onServiceConnected puts the binder in the queue;
        // the 5-second get bounds that wait.
        val waiting = Executors.newSingleThreadExecutor().submit<Any> { connection.binderQueue.take() }

        connection.onServiceConnected(ComponentName("com.example", "RemoteService"), service)
        val proxy = RemoteAidlProxy(waiting.get(5, TimeUnit.SECONDS) as IBinder, "remote.Service")

        assertSame(service, proxy.asBinder())
        assertEquals("", proxy.version)
        assertTrue(proxy.isEnabled)
        // Reading version sends code 1 and reading isEnabled sends code 2, once each and in that
        // order.
        assertEquals(listOf(1, 2), codes)
    }

    @Test
    fun multiMapCopyMergesKeysDifferingInCaseAndCopiesTheLists() {
        val headers = TreeMap<String?, MutableList<String>>()
        headers["Accept"] = mutableListOf("a")
        headers["ACCEPT"] = mutableListOf("b")
        headers["Host"] = mutableListOf("h")

        // The TreeMap iterates "ACCEPT" before "Accept", and the copy keeps that first name
        // holding the later list, so the two keys become one.
        val copy = CaseInsensitiveMultiMap(2, headers, "request").copy()
        // The lookup by lower-case "host" finds "Host", and the add changes only the copy's list.
        copy.headers!!["host"]!!.add("changed")

        assertEquals(2, copy.version)
        assertEquals(mapOf("ACCEPT" to listOf("a"), "Host" to listOf("h", "changed")), copy.headers)
        // The original list is unchanged, so the copy holds its own lists.
        assertEquals(listOf("h"), headers["Host"])
    }

    @Test
    fun sha256HexOfAKnownText() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", "abc".sha256Hex())
    }

    @Test
    fun appPreferencesAreThePackagesPreferencesFile() {
        val context: Context = RuntimeEnvironment.getApplication()

        // Values written through AppPreferences land in the package's default-named preferences
        // file.
        AppPreferences(context).preferences.edit().putInt("launches", 3).commit()

        val file = context.getSharedPreferences("com.qualetia.begginglife_preferences", Context.MODE_PRIVATE)
        assertEquals(3, file.getInt("launches", 0))
    }
}
