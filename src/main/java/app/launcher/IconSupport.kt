/*
 * Gathers static helpers for an Android app that hosts a Flutter engine: switching the launcher
 * icon by enabling and disabling activity components, reading image orientation, converting values
 * to org.json types, and small coroutine, reflection and exception utilities. A launcher icon
 * request is first stored as pending in the "week_calendar_settings" preferences.
 * applyPendingLauncherIconChange then applies it unless deferLauncherIconChange is set. The
 * pending keys are cleared only after every component setting succeeds, so a later call can still
 * apply a failed or deferred request. scheduleWeeklyIconUpdate arms a broadcast alarm to
 * LauncherIconUpdateReceiver. changeAppIcon is a separate path that reads its target from another
 * preferences file and relies on getEnabledAlias, isComponentEnabled, getComponentNames and
 * getPackageInfo.
 */
package app.launcher

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ComponentInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.media.MediaExtractor
import android.os.Build
import android.util.Log
import android.view.WindowManager

import calendar.ApiCompat

import com.pmk.week_calendar.LauncherIconUpdateReceiver

import compat.ApiLevel
import compat.ExceptionCompat

import coroutines.ContextCombiner
import coroutines.ContinuationBase
import coroutines.DispatchingContinuation

import future.ListenerNode
import future.PendingFuture
import future.WaiterNode

import insets.InsetsBuilderApi29
import insets.InsetsBuilderApi30
import insets.InsetsBuilderLegacy
import insets.InsetsCompatApi30

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.util.ViewUtils

import java.io.Closeable
import java.io.Serializable
import java.lang.reflect.Array as ReflectArray
import java.lang.reflect.Method
import java.util.Calendar
import java.util.Collections
import java.util.Locale

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineDispatcher

import media.ImageInfo

import org.json.JSONArray
import org.json.JSONObject

import result.Failure

import tasks.TaskThread

abstract class IconSupport {

    open fun updateState(enabled: Boolean) {}

    abstract fun setNext(waiter: WaiterNode?, next: WaiterNode?)

    abstract fun setThread(waiter: WaiterNode?, thread: Thread?)

    abstract fun applyState(enabled: Boolean)

    abstract fun replaceListeners(future: PendingFuture?, listeners: ListenerNode?): Boolean

    abstract fun compareAndSetValue(future: PendingFuture?, expected: Any?, update: Any?): Boolean

    abstract fun compareAndSetWaiters(future: PendingFuture?, expected: WaiterNode?, update: WaiterNode?): Boolean

    companion object {
        // When set, a requested launcher icon change is only stored and applied later.
        @JvmField
        var deferLauncherIconChange: Boolean = false

        /**
         * Scans tracks in order and uses only the first one whose MIME type starts with "image/",
         * then returns; with no such track, info is left unchanged. Rotation stays 0 when that
         * track has no "rotation-degrees" key. Exceptions from the extractor are logged and not
         * rethrown, leaving info as far as it had been set.
         */
        @JvmStatic
        fun readHeifOrientation(info: ImageInfo, extractor: MediaExtractor) {
            try {
                val trackCount = extractor.trackCount
                var rotation = 0
                for (index in 0 until trackCount) {
                    val trackFormat = extractor.getTrackFormat(index)
                    val mime = trackFormat.getString("mime")
                    if (mime != null && mime.startsWith("image/")) {
                        if (trackFormat.containsKey("rotation-degrees")) {
                            rotation = trackFormat.getInteger("rotation-degrees")
                        }
                        // The two values start exchanged and are swapped back unless rotation is
                        // 90 or 270. So a 4000x3000 decode with rotation 90 reports width 3000 and
                        // height 4000, while rotation 0 or 180 keeps 4000x3000.
                        var width = info.decodedHeight
                        var height = info.decodedWidth
                        if (rotation != 90 && rotation != 270) {
                            val swap = height
                            height = width
                            width = swap
                        }
                        info.width = width
                        info.height = height
                        info.rotation = rotation
                        return
                    }
                }
            } catch (exception: Exception) {
                Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", exception)
            }
        }

        /**
         * Calls GeneratedPluginRegistrant.registerWith(engine) through reflection with a null
         * receiver, as for a static method. Any failure to find or invoke it is logged in two
         * messages and swallowed, so the engine continues without those plugins registered.
         */
        @JvmStatic
        fun registerGeneratedPlugins(engine: FlutterEngine) {
            try {
                GeneratedPluginRegistrant::class.java
                    .getDeclaredMethod("registerWith", FlutterEngine::class.java)
                    .invoke(null, engine)
            } catch (exception: Exception) {
                Log.e(
                    "GeneratedPluginsRegister",
                    "Tried to automatically register plugins with FlutterEngine (" + engine +
                        ") but could not find or invoke the GeneratedPluginRegistrant."
                )
                Log.e("GeneratedPluginsRegister", "Received exception while registering", exception)
            }
        }

        /**
         * Records the request before trying to apply it, so a request that is deferred or fails
         * survives for a later applyPendingLauncherIconChange call. A null iconName removes the
         * stored name, which applyPendingLauncherIconChange treats as the default launcher.
         */
        @JvmStatic
        fun requestLauncherIconChange(context: Context, iconName: String?) {
            val editor = context.getSharedPreferences("week_calendar_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("pendingLauncherIconChange", true)
            if (iconName == null) {
                editor.remove("pendingLauncherIconName")
            } else {
                editor.putString("pendingLauncherIconName", iconName)
            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the read in applyPendingLauncherIconChange on the same preferences
            // file already sees the new values.
            editor.apply()
            // When deferLauncherIconChange is true nothing is applied here. Only
            // IllegalArgumentException and SecurityException from the apply step are absorbed; any
            // other exception reaches the caller.
            if (!deferLauncherIconChange) {
                try {
                    applyPendingLauncherIconChange(context)
                } catch (exception: IllegalArgumentException) {
                    // The change stays pending in the preferences.
                } catch (exception: SecurityException) {
                    // The change stays pending in the preferences.
                }
            }
        }

        /**
         * Arms a single RTC_WAKEUP alarm for the next Monday at midnight in the default time zone;
         * nothing here makes it repeat. AlarmManager.set lets the system deliver it somewhat later
         * than triggerTime.
         */
        @JvmStatic
        fun scheduleWeeklyIconUpdate(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Locale.ROOT still uses the default time zone. DAY_OF_WEEK values are fixed, so
            // firstDayOfWeek and minimalDaysInFirstWeek do not change the day arithmetic below.
            val triggerTime = Calendar.getInstance(Locale.ROOT).apply {
                firstDayOfWeek = Calendar.MONDAY
                minimalDaysInFirstWeek = 4
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)

                // Calendar.SUNDAY is 1 and Calendar.MONDAY is 2.
                val daysUntilNextMonday = (Calendar.MONDAY + 7 - get(Calendar.DAY_OF_WEEK)) % 7
                // Wednesday (4) gives (2 + 7 - 4) % 7 = 5 days ahead, and Sunday (1) gives 1. On a
                // Monday the result is 0, which becomes 7, so the alarm is always in the future, a
                // week from today's midnight.
                add(Calendar.DAY_OF_YEAR, if (daysUntilNextMonday == 0) 7 else daysUntilNextMonday)
            }.timeInMillis

            val updateIntent = Intent(context, LauncherIconUpdateReceiver::class.java).apply {
                action = "com.pmk.week_calendar.UPDATE_LAUNCHER_ICON"
            }
            // FLAG_CANCEL_CURRENT cancels a PendingIntent left by an earlier call with the same
            // request code and intent, so an older alarm cannot deliver through it.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                5301,
                updateIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
            )

            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
        }

        /**
         * Compares bytes[0 until prefix.size] with prefix. A null prefix or one longer than bytes
         * gives false, and an empty prefix gives true. For example, bytes {1, 2, 3} with prefix
         * {1, 2} gives true, and prefix {1, 2, 3, 4} gives false.
         */
        @JvmStatic
        fun hasPrefix(bytes: ByteArray, prefix: ByteArray?): Boolean {
            if (prefix != null && bytes.size >= prefix.size) {
                for (index in prefix.indices) {
                    if (bytes[index] != prefix[index]) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        /**
         * Runs block on a new TaskThread named name, started at once; the caller does not wait for
         * it.
         */
        @JvmStatic
        fun startThread(name: String, block: () -> Unit) {
            val thread: Thread = TaskThread(block)
            thread.name = name
            thread.start()
        }

        /**
         * Rethrows the exception held by a Failure, which createFailure builds; any other value,
         * null included, returns normally.
         */
        @JvmStatic
        fun throwOnFailure(value: Any?) {
            if (value is Failure) {
                throw value.exception
            }
        }

        /**
         * Returns the block's result and logs errorMessage under "ReflectionGuard" when that
         * result is false. ClassNotFoundException and NoSuchMethodException become false with a
         * prefixed log; any other exception propagates. A null errorMessage logs nothing on a
         * false result and an empty suffix on those two exceptions.
         */
        @JvmStatic
        fun validateReflection(errorMessage: String?, block: () -> Boolean): Boolean {
            try {
                val valid = block()
                if (!valid && errorMessage != null) {
                    Log.e("ReflectionGuard", errorMessage)
                }
                return valid
            } catch (exception: ClassNotFoundException) {
                Log.e("ReflectionGuard", "ClassNotFound: " + (errorMessage ?: ""))
            } catch (exception: NoSuchMethodException) {
                Log.e("ReflectionGuard", "NoSuchMethod: " + (errorMessage ?: ""))
            }
            return false
        }

        /**
         * Converts a value tree into org.json types recursively: null becomes JSONObject.NULL,
         * collections and arrays become JSONArray, maps become JSONObject, and boxed primitives
         * and strings pass unchanged. For example, mapOf("a" to listOf(1, null)) becomes
         * {"a":[1,null]}, with the inner null stored as JSONObject.NULL.
         */
        @JvmStatic
        fun wrapJson(value: Any?): Any? {
            if (value == null) {
                return JSONObject.NULL
            }
            if (value is JSONArray || value is JSONObject || value == JSONObject.NULL) {
                return value
            }
            try {
                if (value is Collection<*>) {
                    val array = JSONArray()
                    for (item in value) {
                        array.put(wrapJson(item))
                    }
                    return array
                }
                // Arrays are read through java.lang.reflect.Array, so primitive arrays such as
                // IntArray, which are not Collections, also convert element by element.
                if (value.javaClass.isArray) {
                    val array = JSONArray()
                    val length = ReflectArray.getLength(value)
                    for (index in 0 until length) {
                        array.put(wrapJson(ReflectArray.get(value, index)))
                    }
                    return array
                }
                if (value is Map<*, *>) {
                    val jsonObject = JSONObject()
                    for (entry in value.entries) {
                        // Each key is cast to String. A non-String key throws ClassCastException,
                        // which the catch below turns into a null result for the whole map.
                        jsonObject.put(entry.key as String, wrapJson(entry.value))
                    }
                    return jsonObject
                }
                if (value is Boolean || value is Byte || value is Char || value is Double ||
                    value is Float || value is Int || value is Long || value is Short
                ) {
                    return value
                }
                if (value is String) {
                    return value
                }
                // Another type from a java.* package, such as java.util.Date, is stored as its
                // toString(). Every remaining type, and any exception raised during conversion,
                // yields null.
                if (value.javaClass.getPackage().name.startsWith("java.")) {
                    return value.toString()
                }
            } catch (exception: Exception) {
            }
            return null
        }

        /**
         * Skips the call when both are the same object, since Throwable.addSuppressed rejects
         * self-suppression with IllegalArgumentException. Below API 19 it uses the reflective
         * method held by ExceptionCompat and does nothing when that is null. A null
         * ApiLevel.sdkInt takes the direct call.
         */
        @JvmStatic
        fun addSuppressed(error: Throwable, exception: Throwable) {
            if (error !== exception) {
                val apiLevel = ApiLevel.sdkInt
                if (apiLevel != null && apiLevel < 19) {
                    val addSuppressedMethod = ExceptionCompat.addSuppressedMethod
                    addSuppressedMethod?.invoke(error, exception)
                } else {
                    error.addSuppressed(exception)
                }
            }
        }

        // Only the mirrored EXIF orientations are handled here.
        @JvmStatic
        fun flipBitmap(bitmap: Bitmap?, orientation: Int): Bitmap? {
            // A null bitmap comes back as null.
            if (bitmap == null) {
                return bitmap
            }
            // Orientations 1, 3, 6 and 8 return the same bitmap. 2 and 7 mirror left to right, and
            // 4 and 5 mirror top to bottom, about the center, with no rotation applied. Unknown
            // values are logged and returned unchanged.
            when (orientation) {
                1, 3, 6, 8 -> return bitmap
                2, 4, 5, 7 -> {
                    val width = bitmap.width
                    val height = bitmap.height
                    val matrix = Matrix()
                    when (orientation) {
                        2, 7 -> matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2.0f)
                        4, 5 -> matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2.0f)
                    }
                    val flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
                    // When createBitmap returns a new bitmap the source is recycled, so callers
                    // must use only the returned bitmap afterward.
                    if (flipped != bitmap) {
                        bitmap.recycle()
                    }
                    return flipped
                }
                else -> {
                    Log.e("ImageUtils", "Unknown EXIF orientation: $orientation")
                    return bitmap
                }
            }
        }

        // Enables the requested launcher alias and disables all other launcher aliases.
        @JvmStatic
        fun applyPendingLauncherIconChange(context: Context) {
            val preferences = context.getSharedPreferences("week_calendar_settings", Context.MODE_PRIVATE)
            // Without the pending flag this returns at once, so calls after a successful apply are
            // no-ops.
            if (!preferences.getBoolean("pendingLauncherIconChange", false)) {
                return
            }
            val iconName = preferences.getString("pendingLauncherIconName", null)
            val target = launcherComponent(context, iconName)
            val debugComponent = ComponentName(context.packageName, context.packageName + ".DebugLaunchActivity")
            // The debug launcher counts only if the package declares it; NameNotFoundException
            // means there is none. Before API 33, MATCH_DISABLED_COMPONENTS lets the lookup find
            // it even while it is disabled.
            val debugLauncher: ComponentName? = try {
                if (Build.VERSION.SDK_INT >= 33) {
                    ApiCompat.getActivityInfo(context.packageManager, debugComponent, ApiCompat.componentInfoFlags())
                } else {
                    context.packageManager.getActivityInfo(debugComponent, PackageManager.MATCH_DISABLED_COMPONENTS)
                }
                debugComponent
            } catch (exception: PackageManager.NameNotFoundException) {
                null
            }

            // For iconName "icon_5" only <package>.icon_5 is enabled. A null name enables
            // <package>.DEFAULT, plus the debug launcher when it exists.
            val enabledComponents = mutableSetOf(target)
            if (iconName == null && debugLauncher != null) {
                enabledComponents.add(debugLauncher)
            }
            // Lists DEFAULT, icon_1 through icon_53 and the debug launcher; distinct() drops
            // duplicates. Each listed component outside enabledComponents is set to disabled, so
            // among these names only the chosen ones stay enabled.
            val launcherComponents = mutableListOf(launcherComponent(context, null))
            launcherComponents.addAll((1..53).map { launcherComponent(context, "icon_$it") })
            if (debugLauncher != null) {
                launcherComponents.add(debugLauncher)
            }
            val components = launcherComponents.distinct()

            // API 33 and later send every change in one setComponentEnabledSettings call built by
            // ApiCompat.createEnabledSetting. Older versions set each component separately with
            // DONT_KILL_APP.
            if (Build.VERSION.SDK_INT >= 33) {
                val packageManager = context.packageManager
                val settings = components.map { component ->
                    ApiCompat.doNothing()
                    ApiCompat.createEnabledSetting(
                        component,
                        if (component in enabledComponents) {
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        } else {
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        }
                    )
                }
                packageManager.setComponentEnabledSettings(settings)
            } else {
                // If one call throws partway through, earlier components keep their new state and
                // the request stays pending.
                for (component in components) {
                    context.packageManager.setComponentEnabledSetting(
                        component,
                        if (component in enabledComponents) {
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        } else {
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        },
                        PackageManager.DONT_KILL_APP
                    )
                }
            }
            // The pending keys are cleared only after every setting above returned, so an
            // exception leaves the request for a later retry.
            preferences.edit().remove("pendingLauncherIconChange").remove("pendingLauncherIconName").apply()
        }

        @JvmStatic
        fun updateDisplayMetrics(context: Context, target: ViewUtils.DisplayUpdater) {
            // Needs an Activity in the context's wrapper chain and returns silently without one.
            // target must be a FlutterEngine, because it is cast to one when the metrics are sent.
            val activity = findActivity(context) ?: return
            val sdkInt = Build.VERSION.SDK_INT
            // API 30 and later use the maximum window bounds; older versions use the real display
            // size anchored at 0,0.
            val bounds: Rect = if (sdkInt >= 30) {
                activity.getSystemService(WindowManager::class.java)!!.maximumWindowMetrics.bounds
            } else {
                val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                @Suppress("DEPRECATION")
                val display = windowManager.defaultDisplay
                val point = Point()
                @Suppress("DEPRECATION")
                display.getRealSize(point)
                Rect(0, 0, point.x, point.y)
            }
            @Suppress("UNUSED_VARIABLE")
            val insets = if (sdkInt >= 30) {
                if (sdkInt < 30) {
                    throw Exception("Incompatible SDK version")
                }
                InsetsCompatApi30.currentWindowInsets(activity)
            } else {
                (if (sdkInt >= 30) InsetsBuilderApi30() else if (sdkInt >= 29) InsetsBuilderApi29() else InsetsBuilderLegacy()).build()
            }
            val left = bounds.left
            val top = bounds.top
            val right = bounds.right
            val bottom = bounds.bottom
            // Inverted bounds throw IllegalArgumentException before anything is sent. Bounds
            // 0,0,1080,2400 give width 1080 and height 2400, passed with the context's density and
            // a first argument of 0.
            require(left <= right) { "Left must be less than or equal to right, left: $left, right: $right" }
            require(top <= bottom) { "top must be less than or equal to bottom, top: $top, bottom: $bottom" }
            val width = Rect(left, top, right, bottom).width().toFloat()
            val height = Rect(left, top, right, bottom).height().toFloat()
            val density = context.resources.displayMetrics.density
            (target as FlutterEngine).flutterJni.updateDisplayMetrics(0, width, height, density)
        }

        @JvmStatic
        fun changeAppIcon(context: Context, packageManager: PackageManager, packageName: String?) {
            // The wanted alias class name comes from "app_icon" in a separate preferences file.
            // Nothing happens when it is missing, empty or equal to the enabled alias name. The
            // new component is enabled before the previous one is disabled.
            val iconName = context.getSharedPreferences("flutter_dynamic_icon_plus", Context.MODE_PRIVATE)
                .getString("app_icon", null)
            val currentAlias = getEnabledAlias(context)
            Log.d("changeAppIcon", "Currently Enabled: $currentAlias")
            Log.d("changeAppIcon", "Will Enabled: $iconName")
            // ActivityInfo.name is a full class name, so app_icon must hold the full class name
            // for this comparison to match.
            if (iconName != null && iconName.isNotEmpty() && currentAlias?.name != iconName) {
                val currentName = currentAlias?.name
                for (component in getComponentNames(context, iconName)) {
                    if (currentName != null && currentName == component.className) {
                        return
                    }
                    Log.d(
                        "setAlternateIconName",
                        String.format(
                            "Changing enabled activity-alias from %s to %s",
                            currentName ?: "default",
                            component.className
                        )
                    )
                    packageManager.setComponentEnabledSetting(
                        ComponentName(context, component.className),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                    )
                }
                // With a known current alias only that alias is disabled, and packageName must be
                // non-null. With no alias enabled, every non-alias activity of the package is
                // disabled instead.
                val previousComponents = if (currentName != null) {
                    singletonListOf(ComponentName(packageName!!, currentName))
                } else {
                    getComponentNames(context, null)
                }
                for (component in previousComponents) {
                    packageManager.setComponentEnabledSetting(
                        ComponentName(context, component.className),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP
                    )
                }
            }
        }

        @JvmStatic
        fun closeFinally(closeable: Closeable, cause: Throwable) {
            // Closing errors are recorded as suppressed on cause instead of escaping; cause itself
            // is not thrown here.
            try {
                closeable.close()
            } catch (closeException: Throwable) {
                addSuppressed(cause, closeException)
            }
        }

        @JvmStatic
        fun coerceIn(value: Int, minimum: Int, maximum: Int): Int {
            // coerceIn(15, 0, 10) returns 10 and coerceIn(-3, 0, 10) returns 0. An empty range
            // such as minimum 5 and maximum 2 throws whatever the value is.
            if (minimum > maximum) {
                throw IllegalArgumentException(
                    "Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum."
                )
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun toLongArray(value: Serializable?): LongArray? {
            // An IntArray is widened into a new LongArray, so {1, 2} becomes {1L, 2L}. A LongArray
            // returns as the same instance, and any other value or null gives null.
            if (value is IntArray) {
                val result = LongArray(value.size)
                for (index in value.indices) {
                    result[index] = value[index].toLong()
                }
                return result
            }
            if (value is LongArray) {
                return value
            }
            return null
        }

        @JvmStatic
        fun createFailure(exception: Throwable): Failure {
            return Failure(exception)
        }

        @JvmStatic
        fun returnsType(method: Method, type: KClass<*>): Boolean {
            // type.java for Int::class is the primitive int class, so a method returning Integer
            // does not match Int::class; javaObjectType gives the boxed form when that is needed.
            return method.returnType == type.java
        }

        @JvmStatic
        fun findActivity(context: Context?): Activity? {
            // Follows baseContext links through ContextWrapper layers until an Activity appears. A
            // null context, or a chain ending in a non-wrapper context, gives null.
            var current = context

            while (current is ContextWrapper) {
                if (current is Activity) {
                    return current
                }

                current = current.baseContext
            }

            return null
        }

        @JvmStatic
        fun getComponentNames(context: Context, targetActivityName: String?): List<ComponentName> {
            // A null name gives every declared activity that is not an alias (targetActivity ==
            // null), disabled ones included, or an empty list when the package lookup fails. A
            // non-null name gives just that ComponentName in the current package, without checking
            // that it exists.
            val currentPackageName = context.packageName

            if (targetActivityName == null) {
                val currentPackageManager = context.packageManager
                val componentNames = ArrayList<ComponentName>()

                try {
                    @Suppress("DEPRECATION")
                    val activitiesWithInfo = currentPackageManager.getPackageInfo(
                        currentPackageName,
                        PackageManager.GET_ACTIVITIES or PackageManager.MATCH_DISABLED_COMPONENTS,
                    )
                    activitiesWithInfo.activities?.let { activities ->
                        for (activity in activities) {
                            if (activity.targetActivity == null) {
                                componentNames.add(ComponentName(currentPackageName, activity.name))
                            }
                        }
                    }
                } catch (exception: PackageManager.NameNotFoundException) {
                    Log.d("getComponentNames", "the package isn't installed on the device")
                }

                return componentNames
            }

            return singletonListOf(ComponentName(currentPackageName, targetActivityName))
        }

        // Returns the last activity-alias that is currently enabled.
        @JvmStatic
        fun getEnabledAlias(context: Context): ActivityInfo? {
            // Only entries with targetActivity set count, and each one's state goes through
            // isComponentEnabled, which fetches the package info again. A failed lookup prints the
            // stack trace and gives null, as does a package with no activities.
            val packageManager = context.packageManager
            val packageName = context.packageName
            try {
                val activities = getPackageInfo(context).activities ?: return null
                var enabledAlias: ActivityInfo? = null
                for (activity in activities) {
                    if (activity.targetActivity != null &&
                        isComponentEnabled(context, packageManager, packageName, activity.name)
                    ) {
                        enabledAlias = activity
                    }
                }
                return enabledAlias
            } catch (exception: PackageManager.NameNotFoundException) {
                exception.printStackTrace()
                return null
            }
        }

        @JvmStatic
        fun javaObjectType(type: KClass<*>): Class<*> {
            // Primitive classes map to their boxed counterparts, so Int::class (Java class int)
            // gives java.lang.Integer. Non-primitive classes return unchanged.
            val javaClass = type.java
            if (javaClass.isPrimitive) {
                when (javaClass.name) {
                    "double" -> return java.lang.Double::class.java
                    "int" -> return java.lang.Integer::class.java
                    "byte" -> return java.lang.Byte::class.java
                    "char" -> return java.lang.Character::class.java
                    "long" -> return java.lang.Long::class.java
                    "void" -> return java.lang.Void::class.java
                    "boolean" -> return java.lang.Boolean::class.java
                    "float" -> return java.lang.Float::class.java
                    "short" -> return java.lang.Short::class.java
                }
            }
            return javaClass
        }

        @JvmStatic
        fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> {
            // Only ContinuationBase instances are intercepted; others come back as they are. The
            // result is stored in interceptedContinuation, so the interceptor lookup runs once and
            // later calls return the same object. Without an interceptor, the base itself is
            // stored and returned.
            val base = continuation as? ContinuationBase ?: return continuation
            val cached = base.interceptedContinuation
            if (cached != null) {
                return cached
            }
            val interceptor = base.savedContext!![ContinuationInterceptor]
            val result: Continuation<Any?> = if (interceptor != null) {
                // The interceptor in the saved context must be a CoroutineDispatcher. savedContext
                // must be non-null here.
                DispatchingContinuation(interceptor as CoroutineDispatcher, base)
            } else {
                base
            }
            base.interceptedContinuation = result
            return result
        }

        // Enabled and disabled states are final; other states fall back to the manifest declaration.
        @JvmStatic
        fun isComponentEnabled(
            context: Context,
            packageManager: PackageManager,
            packageName: String?,
            className: String
        ): Boolean {
            // packageName must be non-null. A component left at the default state whose manifest
            // entry has android:enabled="false" gives false. A class name absent from the
            // package's activities, or a failed package lookup, also gives false.
            val state = packageManager.getComponentEnabledSetting(ComponentName(packageName!!, className))
            when (state) {
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> return true
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED -> return false
            }
            try {
                val activities = ArrayList<ComponentInfo>()
                getPackageInfo(context).activities?.let { activities.addAll(it) }
                for (activity in activities) {
                    if (activity.name == className) {
                        return activity.isEnabled
                    }
                }
            } catch (exception: PackageManager.NameNotFoundException) {
            }
            return false
        }

        @JvmStatic
        fun isContentSizingEnabled(context: Context): Boolean {
            // Reads a boolean meta-data flag from the application's manifest entry. A missing
            // flag, missing meta-data or failed lookup all give false, and a failed lookup is also
            // logged.
            val applicationContext = context.applicationContext
            val metaData = try {
                applicationContext.packageManager
                    .getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA).metaData
            } catch (exception: PackageManager.NameNotFoundException) {
                Log.e("ContentSizingFlag", "Could not get metadata")
                null
            }
            return metaData?.getBoolean("io.flutter.embedding.android.EnableContentSizing", false) ?: false
        }

        @JvmStatic
        fun launcherComponent(context: Context, iconName: String?): ComponentName {
            // For package a.b, null gives a.b.DEFAULT and "icon_3" gives a.b.icon_3.
            // applyPendingLauncherIconChange uses this both for its target and for the full list
            // it enables or disables.
            val className = if (iconName == null) {
                context.packageName + ".DEFAULT"
            } else {
                context.packageName + "." + iconName
            }
            return ComponentName(context.packageName, className)
        }

        @JvmStatic
        fun <T> singletonListOf(item: T): List<T> {
            // Returns an immutable list holding exactly one element.
            return Collections.singletonList(item)
        }

        @JvmStatic
        fun minusKey(element: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext {
            // Removing the element's own key leaves the empty context; any other key leaves the
            // element unchanged.
            return if (element.key == key) EmptyCoroutineContext else element
        }

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun getPackageInfo(context: Context): PackageInfo {
            // Fetches the package's activities, disabled ones included. API 33 and later pass the
            // same flags as a long through PackageInfoFlags. NameNotFoundException is left to
            // callers such as getEnabledAlias and isComponentEnabled.
            val packageManager = context.packageManager
            val packageName = context.packageName

            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(
                        (PackageManager.GET_ACTIVITIES or PackageManager.MATCH_DISABLED_COMPONENTS).toLong()
                    )
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES or PackageManager.MATCH_DISABLED_COMPONENTS)
            }
        }

        @JvmStatic
        fun plusElement(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext {
            // Delegates with the single element as the starting context.
            return plusContext(element, context)
        }

        @JvmStatic
        fun plusContext(current: CoroutineContext, context: CoroutineContext): CoroutineContext {
            // An empty added context returns current without folding. Otherwise each element of
            // context is folded into current, starting from current, by ContextCombiner(1).
            if (context === EmptyCoroutineContext) {
                return current
            }
            return context.fold(current, ContextCombiner(1))
        }
    }
}
