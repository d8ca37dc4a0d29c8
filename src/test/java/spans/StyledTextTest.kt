/*
 * Checks spans.StyledText in several roles: turning text with attributes, a url and a locale into
 * a SpannableString, reading and copying pairs of a flat key, value table, comparing sets by
 * contents, and naming the native library file and logging under FlutterJNI.
 */
package spans

import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import collection.ArrayTable
import io.flutter.view.AccessibilityStringBuilder.LocaleStringAttribute
import io.flutter.view.AccessibilityStringBuilder.StringAttribute
import io.flutter.view.AccessibilityStringBuilder.StringAttributeType
import java.io.File
import java.util.TreeSet
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StyledTextTest {
    @Test
    fun spansUrlAndLocaleCoverTheirRanges() {
        // The spell-out attribute must become a verbatim TtsSpan over 0 to 5 and the locale one a
        // LocaleSpan over 6 to 11, while the object's own locale and url each span the whole text.
        val spellOut = StringAttribute().apply { start = 0; end = 5; type = StringAttributeType.SPELLOUT }
        val french = LocaleStringAttribute().apply { start = 6; end = 11; type = StringAttributeType.LOCALE; locale = "fr" }
        val styled = StyledText().apply {
            text = "Hello world"
            spans = listOf(spellOut, french)
            url = "https://example.com"
            locale = "de"
        }
        val spannable = styled.toSpannableString()!!
        val tts = spannable.getSpans(0, 11, TtsSpan::class.java).single()
        assertEquals(listOf("android.type.verbatim", 0, 5), listOf(tts.type, spannable.getSpanStart(tts), spannable.getSpanEnd(tts)))
        val locales = spannable.getSpans(0, 11, LocaleSpan::class.java).map {
            listOf(it.locale!!.toLanguageTag(), spannable.getSpanStart(it), spannable.getSpanEnd(it))
        }
        // Compared as a set, because the order in which getSpans returns the two LocaleSpans is
        // not relied on.
        assertEquals(setOf(listOf("fr", 6, 11), listOf("de", 0, 11)), locales.toSet())
        val link = spannable.getSpans(0, 11, URLSpan::class.java).single()
        assertEquals(listOf("https://example.com", 0, 11), listOf(link.url, spannable.getSpanStart(link), spannable.getSpanEnd(link)))
        assertNull(StyledText().toSpannableString())
    }

    @Test
    fun tableCallsReadRemoveAndCopyPairs() {
        val table = ArrayTable().apply {
            // Pairs sit flat, key at 2i and value at 2i + 1, so getEntry(1, 1) reads index 3, v1.
            entries = arrayOf("k0", "v0", "k1", "v1", "k2", "v2")
            size = 3
        }
        val styled = StyledText(table)
        assertEquals("v1", styled.getEntry(1, 1))
        // From an empty array, toArray makes one with the same String component type. Offset 0
        // copies keys and offset 1 values. In a larger array the three values are followed by a
        // null, and the last slot keeps its x.
        val keys = styled.toArray(arrayOfNulls<String>(0), 0)
        assertArrayEquals(arrayOf("k0", "k1", "k2"), keys)
        assertEquals(String::class.java, keys.javaClass.componentType)
        assertArrayEquals(arrayOf("v0", "v1", "v2", null, "x"), styled.toArray(arrayOf("x", "x", "x", "x", "x"), 1))
        // Removing pair 0 shifts the later pairs down two slots, nulls the freed tail and lowers
        // size to 2.
        styled.removeAt(0)
        assertArrayEquals(arrayOf("k1", "v1", "k2", "v2", null, null), table.entries)
        assertEquals(2, table.size)
    }

    @Test
    fun setsEqualComparesContents() {
        val set = setOf("a", "b")
        assertTrue(StyledText.setsEqual(set, set) && StyledText.setsEqual(set, hashSetOf("b", "a")))
        assertFalse(StyledText.setsEqual(set, setOf("a")) || StyledText.setsEqual(set, listOf("a", "b")))
        // A TreeSet cannot look up null, yet the call must return false rather than throw.
        assertFalse(StyledText.setsEqual(TreeSet(listOf("a")), hashSetOf<String?>(null)))
    }

    @Test
    fun flutterEmbeddingSupportNamesTheLibraryAndLogsOnlyWithAUrl() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(File(context.getDir("lib", 0), "libflutter.so"), StyledText().getNativeLibraryFile(context))
        // Without a url the message is dropped; with one it is formatted like String.format and
        // logged under FlutterJNI.
        StyledText().log("dropped %d", 1)
        StyledText().apply { url = "https://example.com" }.log("ratio %.1f", 1.5)
        assertEquals(listOf("ratio 1.5"), ShadowLog.getLogsForTag("FlutterJNI").map { it.msg })
    }
}
