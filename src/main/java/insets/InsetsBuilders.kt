/*
 * Three builders, chosen by API level, each produce empty WindowInsets. build returns null only on
 * the legacy path, when the reflective constructor lookup or call fails.
 */
package insets

import android.graphics.Rect
import android.view.WindowInsets

/** Builds empty window insets below API 29 through WindowInsets' Rect constructor, or null without it. */
open class InsetsBuilderLegacy {
    open fun build(): WindowInsets? = try {
        // An empty Rect gives zero insets on every side.
        WindowInsets::class.java.getConstructor(Rect::class.java).newInstance(Rect())
    } catch (exception: ReflectiveOperationException) {
        null
    }
}

/** Builds empty window insets with WindowInsets.Builder (API 29). */
open class InsetsBuilderApi29 : InsetsBuilderLegacy() {
    override fun build(): WindowInsets? = WindowInsets.Builder().build()
}

/** API 30 builds empty insets with the same WindowInsets.Builder. */
class InsetsBuilderApi30 : InsetsBuilderApi29()
