/*
 * Pins down, under Robolectric, the observable rules of IconSupport's helpers. These cover JSON
 * wrapping, failures, small array and reflection helpers, HEIF orientation and bitmap flips,
 * coroutine interception and context arithmetic, and the content-sizing flag. Each assertion
 * checks a result by value or by identity, so a change that alters either breaks it.
 */
package app.launcher

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Bundle
import coroutines.ContinuationBase
import coroutines.DispatchingContinuation
import java.io.Closeable
import java.io.IOException
import java.math.BigInteger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import media.ImageInfo
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class IconSupportTest {
    @Test
    fun wrapJsonConvertsValuesAndDropsWhatItCannotWrap() {
        assertSame(JSONObject.NULL, IconSupport.wrapJson(null))
        val nested = linkedMapOf("list" to listOf(1, "a"), "array" to intArrayOf(2, 3), "map" to mapOf("b" to true))
        assertEquals("""{"list":[1,"a"],"array":[2,3],"map":{"b":true}}""", IconSupport.wrapJson(nested).toString())
        assertEquals(2.5, IconSupport.wrapJson(2.5))
        assertEquals("text", IconSupport.wrapJson("text"))
        // A BigInteger comes back as its decimal string. Objects with no JSON mapping, and maps
        // with non-string keys, give null rather than throwing.
        assertEquals("10", IconSupport.wrapJson(BigInteger.TEN))
        assertNull(IconSupport.wrapJson(ImageInfo()))
        assertNull(IconSupport.wrapJson(mapOf(1 to "a")))
    }

    @Test
    fun failuresAndSuppressedExceptions() {
        val boom = IllegalStateException("boom")
        // throwOnFailure rethrows the very exception held by the failure, checked by identity, and
        // returns normally for an ordinary value.
        assertSame(boom, assertThrows(IllegalStateException::class.java) {
            IconSupport.throwOnFailure(IconSupport.createFailure(boom))
        })
        IconSupport.throwOnFailure("value")

        val error = Exception("error")
        val other = Exception("other")
        IconSupport.addSuppressed(error, other)
        // Adding an exception to itself is skipped, so only other ends up suppressed;
        // Throwable.addSuppressed alone would throw on a self-reference.
        IconSupport.addSuppressed(error, error)
        assertArrayEquals(arrayOf<Throwable>(other), error.suppressed)

        val cause = Exception("cause")
        IconSupport.closeFinally(Closeable { throw IOException("close") }, cause)
        assertEquals("close", cause.suppressed.single().message)
    }

    @Test
    fun rulesOfTheSmallHelpers() {
        assertEquals(listOf(5, 0, 10), listOf(IconSupport.coerceIn(5, 0, 10), IconSupport.coerceIn(-3, 0, 10), IconSupport.coerceIn(15, 0, 10)))
        assertThrows(IllegalArgumentException::class.java) { IconSupport.coerceIn(1, 10, 0) }

        assertArrayEquals(longArrayOf(1, 2), IconSupport.toLongArray(intArrayOf(1, 2)))
        val longs = longArrayOf(3)
        // A long array comes back as the same instance, an int array is widened into a new one,
        // and anything else gives null.
        assertSame(longs, IconSupport.toLongArray(longs))
        assertNull(IconSupport.toLongArray("text"))

        val bytes = byteArrayOf(1, 2, 3)
        assertTrue(IconSupport.hasPrefix(bytes, byteArrayOf(1, 2)) && IconSupport.hasPrefix(bytes, byteArrayOf()))
        // An empty prefix always matches. A longer prefix, a differing byte or a null prefix does
        // not.
        assertFalse(IconSupport.hasPrefix(bytes, byteArrayOf(1, 3)) || IconSupport.hasPrefix(bytes, ByteArray(4)) || IconSupport.hasPrefix(bytes, null))

        assertEquals(Integer::class.java, IconSupport.javaObjectType(Int::class))
        assertEquals(String::class.java, IconSupport.javaObjectType(String::class))
        assertTrue(IconSupport.returnsType(String::class.java.getMethod("length"), Int::class))

        assertTrue(IconSupport.validateReflection("check") { true })
        assertFalse(IconSupport.validateReflection("check") { false })
        assertFalse(IconSupport.validateReflection("missing class") { throw ClassNotFoundException() })
        assertFalse(IconSupport.validateReflection("missing method") { throw NoSuchMethodException() })
        // Four calls leave three entries: one of the two plain checks logs its name, and each
        // reflective failure is logged with its exception kind before the name.
        assertEquals(listOf("check", "ClassNotFound: missing class", "NoSuchMethod: missing method"),
            ShadowLog.getLogsForTag("ReflectionGuard").map { it.msg })

        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Two nested ContextWrappers are unwrapped back to the activity, while a chain ending in
        // the application gives null.
        assertSame(activity, IconSupport.findActivity(ContextWrapper(ContextWrapper(activity))))
        assertNull(IconSupport.findActivity(ContextWrapper(RuntimeEnvironment.getApplication())))

        var threadName: String? = null
        val finished = CountDownLatch(1)
        IconSupport.startThread("worker") {
            threadName = Thread.currentThread().name
            finished.countDown()
        }
        // The latch waits at most five seconds, so a thread that never runs fails the test instead
        // of hanging it.
        assertTrue(finished.await(5, TimeUnit.SECONDS))
        assertEquals("worker", threadName)
    }

    /**
     * Native graphics gives real pixel storage, which the getPixel checks on flipped bitmaps need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imagesTakeTheTrackRotationAndFlipMirroredOrientations() {
        for ((source, rotation) in listOf("rotated" to 90, "upright" to 0)) {
            val format = MediaFormat.createVideoFormat("image/vnd.android.heic", 4000, 3000)
            format.setInteger("rotation-degrees", rotation)
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(source), format, ByteArray(0))
        }
        val expected = mapOf("rotated" to listOf(3000, 4000, 90), "upright" to listOf(4000, 3000, 0))
        for ((source, sizes) in expected) {
            val extractor = MediaExtractor()
            extractor.setDataSource(source)
            val info = ImageInfo()
            info.decodedWidth = 4000
            info.decodedHeight = 3000
            IconSupport.readHeifOrientation(info, extractor)
            // A 90-degree track swaps the shown size to 3000 by 4000, while 0 keeps 4000 by 3000.
            assertEquals(sizes, listOf(info.width, info.height, info.rotation))
        }

        fun marked(): Bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).apply { setPixel(0, 0, Color.RED) }
        // EXIF orientation 2 mirrors left to right, so the red corner at (0,0) moves to (1,0).
        // Orientation 4 mirrors top to bottom, moving it to (0,1).
        assertEquals(Color.RED, IconSupport.flipBitmap(marked(), 2)!!.getPixel(1, 0))
        assertEquals(Color.RED, IconSupport.flipBitmap(marked(), 4)!!.getPixel(0, 1))
        val bitmap = marked()
        assertSame(bitmap, IconSupport.flipBitmap(bitmap, 1))
        assertSame(bitmap, IconSupport.flipBitmap(bitmap, 9))
    }

    /**
     * Records which thread resumed it. The field is volatile because the dispatcher thread writes
     * it and the test thread reads it.
     */
    private class RecordingContinuation(context: CoroutineContext) : ContinuationBase(context) {
        @Volatile
        var resumedOn: String? = null

        override fun resumeWith(result: Result<Any?>) {
            resumedOn = Thread.currentThread().name
        }
    }

    @Test
    fun coroutineContextsInterceptAndCombine() {
        val executor = Executors.newSingleThreadExecutor { Thread(it, "dispatcher") }
        val dispatcher = executor.asCoroutineDispatcher()
        val continuation = RecordingContinuation(dispatcher)
        val intercepted = IconSupport.intercepted(continuation)
        assertTrue(intercepted is DispatchingContinuation)
        // A context with a dispatcher yields a DispatchingContinuation, and a second call returns
        // the same object.
        assertSame(intercepted, IconSupport.intercepted(continuation))
        intercepted.resumeWith(Result.success(1))
        executor.shutdown()
        executor.awaitTermination(5, TimeUnit.SECONDS)
        assertEquals("dispatcher", continuation.resumedOn)
        val plain = RecordingContinuation(EmptyCoroutineContext)
        assertSame(plain, IconSupport.intercepted(plain))

        val name = CoroutineName("a")
        // On a single element, minusKey with its own key leaves the empty context, and any other
        // key returns the element itself.
        assertSame(EmptyCoroutineContext, IconSupport.minusKey(name, CoroutineName))
        assertSame(name, IconSupport.minusKey(name, Job))
        val combined = IconSupport.plusContext(IconSupport.plusElement(name, dispatcher), CoroutineName("b"))
        // The later CoroutineName replaces the earlier one, while the dispatcher survives both
        // additions.
        assertEquals(CoroutineName("b"), combined[CoroutineName])
        assertSame(dispatcher, combined[kotlin.coroutines.ContinuationInterceptor])
    }

    @Test
    fun contentSizingFlagIsReadFromTheManifestMetadata() {
        val context = RuntimeEnvironment.getApplication()
        // Without the metadata key the flag is off; setting the key in the shadow package info
        // turns it on.
        assertFalse(IconSupport.isContentSizingEnabled(context))
        val packageInfo = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        packageInfo.applicationInfo!!.metaData = Bundle().apply {
            putBoolean("io.flutter.embedding.android.EnableContentSizing", true)
        }
        assertTrue(IconSupport.isContentSizingEnabled(context))
    }
}
