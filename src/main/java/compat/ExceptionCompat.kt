/*
 * Looks up addSuppressed once, on first use. Any failure, not only a missing method, leaves the
 * value null.
 */
package compat

import java.lang.reflect.Method

object ExceptionCompat {
    /** Throwable.addSuppressed found by reflection, or null where the platform lacks it. */
    @JvmStatic
    val addSuppressedMethod: Method? = try {
        Throwable::class.java.getMethod("addSuppressed", Throwable::class.java)
    } catch (exception: Throwable) {
        null
    }
}
