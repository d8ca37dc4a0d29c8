/*
 * Holds text plus an optional url, span list and locale in untyped fields, and builds a
 * SpannableString from them with per-range TTS-verbatim and locale spans. The url field can also
 * hold an ArrayTable, set by the table constructor. getEntry, removeAt and toArray then read it as
 * a table whose entries array interleaves two values per index. The two uses exclude each other,
 * since toSpannableString casts url to String. A static set comparison, the path of the native
 * library file, and FlutterJNI logging sit alongside these.
 */
package spans;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.LocaleSpan;
import android.text.style.TtsSpan;
import android.text.style.URLSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import collection.ArrayTable;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.view.AccessibilityStringBuilder.LocaleStringAttribute;
import io.flutter.view.AccessibilityStringBuilder.StringAttribute;

import java.io.File;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class StyledText {

  /**
   * These are compared with span.type.ordinal(), so reordering that enum's constants changes which
   * span each type gets.
   */
  private static final int SPAN_TYPE_VERBATIM = 0;
  private static final int SPAN_TYPE_BY_SPEC = 1;

  @Nullable
  public Object text;
  @Nullable
  public Object url;
  @Nullable
  public Object spans;
  @Nullable
  public Object locale;

  public StyledText(ArrayTable table) {
    this.url = table;
  }

  /**
   * Returns true for the same reference, otherwise for a Set of equal size that holds every
   * element. For example, {a, b} against {b, a} is true. Any non-Set gives false.
   */
  public static boolean setsEqual(Set<?> set, Object obj) {
    if (set == obj) return true;
    if (obj instanceof Set<?>) {
      Set<?> otherSet = (Set<?>) obj;
      try {
        // Because sets hold no duplicates, equal size plus one-way containment is enough to show
        // equality.
        return set.size() == otherSet.size() && set.containsAll(otherSet);
      }
      // containsAll may throw for null or incompatible elements.
      catch (NullPointerException | ClassCastException ignored) {
      }
    }
    return false;
  }

  public SpannableString toSpannableString() {
    // With no text there is nothing to span, so null is returned even if url, spans or locale are
    // set.
    if (text == null) return null;
    SpannableString spannableString = new SpannableString((String) text);
    List<StringAttribute> spanList = (List<StringAttribute>) spans;
    if (spanList != null) {
      for (StringAttribute span : spanList) {
        switch (span.type.ordinal()) {
          case SPAN_TYPE_VERBATIM:
            spannableString.setSpan(
                new TtsSpan.Builder<>("android.type.verbatim").build(), span.start, span.end, 0);
            break;
          case SPAN_TYPE_BY_SPEC:
            // A by-spec span must be a LocaleStringAttribute; its locale is a language tag.
            Locale l = Locale.forLanguageTag(((LocaleStringAttribute) span).locale);
            spannableString.setSpan(new LocaleSpan(l), span.start, span.end, 0);
            break;
          default:
            break;
        }
      }
    }

    // A non-empty url turns the whole text into a link span, and an empty string is skipped.
    String urlText = (String) url;
    if (urlText != null && !urlText.isEmpty()) {
      spannableString.setSpan(new URLSpan(urlText), 0, ((String) text).length(), 0);
    }

    // The whole-text locale span is added after the per-range spans, so they overlap.
    String localeTag = (String) locale;
    if (localeTag != null && !localeTag.isEmpty()) {
      Locale l = Locale.forLanguageTag(localeTag);
      spannableString.setSpan(new LocaleSpan(l), 0, ((String) text).length(), 0);
    }
    return spannableString;
  }

  public Object getEntry(int index, int offset) {
    // Each index owns two adjacent slots, and offset picks between them. For example, index 3 with
    // offset 1 reads entries[7].
    return ((ArrayTable) url).entries[(index<<1)+offset];
  }

  public void removeAt(int offset) { ((ArrayTable) url).removeAt(offset); }

  /**
   * mapLibraryName gives the platform's file name, for example libflutter.so on Android. The file
   * is looked up in the app's private "lib" directory, which getDir creates if needed.
   */
  public File getNativeLibraryFile(Context ctx) {
    String name = System.mapLibraryName("flutter");
    File dir = ctx.getDir("lib", Context.MODE_PRIVATE);
    return new File(dir, name);
  }

  public void log(@NonNull String format, Object... args) {
    // Locale.US keeps number formatting independent of the device locale. The message is only sent
    // when url is non-null.
    String message = String.format(Locale.US, format, args);
    if (url != null) {
      FlutterJNI.log(message);
    }
  }

  /**
   * Follows the Collection.toArray contract. Too small an array is replaced by a new one of the
   * same component type. If the array is larger, the slot after the last entry is nulled: with
   * length 5 and size 3, a[3] becomes null.
   */
  public Object[] toArray(Object[] a, int offset) {
    int size = ((ArrayTable) url).size;
    if (a.length < size)
      a = (Object[])Array.newInstance(a.getClass().getComponentType(), size);
    for (int i = 0; i < size; i++)
      a[i] = getEntry(i, offset);
    if (a.length > size)
      a[size] = null;

    return a;
  }

  public StyledText() {}
}
