/*
 * Static helpers that wrap newer Android platform calls: building a component-enabled setting and
 * package-query flag objects, setting up an ImageReader builder, surface and view settings,
 * waiting on a sync fence, and registering a back callback. No state is shared between the
 * methods. The ImageReader setters change a builder that the caller got from
 * createImageReaderBuilder and must still build.
 */
package calendar;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class ApiCompat {
    public static PackageManager.ComponentEnabledSetting createEnabledSetting(
            ComponentName component,
            int enabledState
    ) {
        // DONT_KILL_APP keeps the app's process alive when the state changes, and SYNCHRONOUS has
        // the change written before the call returns.
        return new PackageManager.ComponentEnabledSetting(
                component,
                enabledState,
                PackageManager.DONT_KILL_APP | PackageManager.SYNCHRONOUS
        );
    }

    public static PackageManager.ComponentInfoFlags componentInfoFlags() {
        // GET_DISABLED_COMPONENTS lets a lookup with these flags still find a component that is
        // disabled.
        return PackageManager.ComponentInfoFlags.of(PackageManager.GET_DISABLED_COMPONENTS);
    }

    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0);
    }

    public static PackageManager.ResolveInfoFlags resolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(0);
    }

    public static ImageReader.Builder createImageReaderBuilder(
            int width,
            int height
    ) {
        return new ImageReader.Builder(width, height);
    }

    public static void setImageFormat(
            ImageReader.Builder builder
    ) {
        // PRIVATE images are not readable by the CPU, which fits the GPU-sampling usage set in
        // setUsageFlags.
        builder.setImageFormat(ImageFormat.PRIVATE);
    }

    public static void setMaxImages(
            ImageReader.Builder builder
    ) {
        // Caps the number of images the reader can have acquired at the same time.
        builder.setMaxImages(7);
    }

    public static void setUsageFlags(
            ImageReader.Builder builder
    ) {
        builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static void doNothing() {}

    public static void setHidden(
            SurfaceControl.Builder builder
    ) {
        builder.setHidden(false);
    }

    public static void awaitFence(
            SyncFence fence
    ) {
        // Blocks the calling thread with no timeout until the fence signals.
        fence.awaitForever();
    }

    public static void getActivityInfo(
            PackageManager pm,
            ComponentName component,
            PackageManager.ComponentInfoFlags flags
    ) throws PackageManager.NameNotFoundException {
        // The returned info is discarded, so the only effect the caller sees is the
        // NameNotFoundException when the component is unknown.
        pm.getActivityInfo(component, flags);
    }

    public static void getPackageInfo(
            PackageManager pm,
            PackageManager.PackageInfoFlags flags
    ) throws PackageManager.NameNotFoundException {
        // Same pattern with a fixed package name: it succeeds or throws NameNotFoundException.
        pm.getPackageInfo("at.bitfire.davdroid", flags);
    }

    public static void registerBackCallback(
            OnBackInvokedDispatcher dispatcher,
            OnBackInvokedCallback callback
    ) {
        dispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                callback
        );
    }

    public static void setAutoHandwriting(
            View view
    ) {
        view.setAutoHandwritingEnabled(false);
    }

    public static void skip() {}
}
