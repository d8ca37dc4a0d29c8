/*
 * Reads the API level once by reflection, so a runtime without android.os.Build gets null instead
 * of an error.
 */
package compat

object ApiLevel {
    /** The Android API level, or null where android.os.Build cannot be read. */
    @JvmStatic
    val sdkInt: Int? = try {
        Class.forName("android.os.Build\$VERSION").getField("SDK_INT").getInt(null)
    } catch (exception: Throwable) {
        null
    }
}
