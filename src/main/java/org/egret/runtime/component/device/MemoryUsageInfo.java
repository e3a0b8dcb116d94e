/*
 * Tracks memory pressure for the process and exposes it through the static lowMemory query. The
 * constructor registers a trim-memory callback and starts a one-thread scheduler that stores the
 * process PSS every two seconds. A static weak reference to the newest instance links the static
 * query, the callback and the sampler to that instance. lowMemory reports true once after a trim
 * notification, or, on 32-bit devices with large RAM, whenever sampled usage reaches a capped
 * limit; cleanup stops the sampler and clears the reference.
 */
package org.egret.runtime.component.device;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.egret.runtime.core.JNIShell;

public class MemoryUsageInfo {

    private ActivityManager activityManager;
    private ScheduledExecutorService scheduledExecutorService;
    private static WeakReference<MemoryUsageInfo> memoryUsageInfoWeakReference;
    private static final Object mutex = new Object();

    private long totalMemory = 0;
    private long memoryUsage = 0;
    /**
     * One-element array because getProcessMemoryInfo takes an array of pids; filled only on 32-bit
     * devices, the only case where samples are compared.
     */
    private int[] pids = new int[1];
    private boolean lowMemory = false;

    private boolean is32Bit = true;
    private boolean needCheckRAM = false;

    public MemoryUsageInfo(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        is32Bit = !is64BitImpl();
        needCheckRAM = false;
        if (is32Bit) {
            totalMemory = getTotalMemory();
            // Both MemTotal and PSS are in kB. Totals above 3000000 are capped and enable usage
            // checks, e.g. 3900000 becomes 3000000 with needCheckRAM set, while a device reporting
            // 1900000 is never checked.
            if (totalMemory > 3000000) {
                totalMemory = 3000000;
                needCheckRAM = true;
            }
            pids[0] = pid;
        }
        context.registerComponentCallbacks(memoryCallback);
        // The static reference points at the newest instance, so constructing another instance
        // redirects the callback, lowMemory and every running sampler to it.
        memoryUsageInfoWeakReference = new WeakReference<>(this);
        scheduledExecutorService = Executors.newScheduledThreadPool(1);
        // Fixed rate with a two-second initial delay and period, so usage reads 0 until the first
        // sample lands.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (memoryUsageInfoWeakReference != null && memoryUsageInfoWeakReference.get() != null) {
                    MemoryUsageInfo memoryUsageInfo = memoryUsageInfoWeakReference.get();
                    // getTotalPss is in kB, the same unit as totalMemory, so the two compare
                    // directly in isLowMemory.
                    memoryUsageInfo.setMemoryUsage(memoryUsageInfo.activityManager.getProcessMemoryInfo(pids)[0].getTotalPss());
                }
            }
        }, 2, 2, TimeUnit.SECONDS);
    }

    public void cleanup(Context context) {
        // shutdown lets a running sample finish; clearing the reference makes later lowMemory
        // calls return false and turns any remaining tick into a no-op.
        scheduledExecutorService.shutdown();
        memoryUsageInfoWeakReference = null;
        try {
            context.unregisterComponentCallbacks(memoryCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads lines until one contains "MemTotal", e.g. "MemTotal:  3906724 kB", splits off " kB",
     * then takes the last space-separated token, 3906724. If no such line exists, line is null and
     * the split throws; that and parse failures are logged and give 0.
     */
    private long getTotalMemory() {
        long totalMemory = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String line = null;
            do {
                line = bufferedReader.readLine();
                if (line == null)
                    break;
            } while (!line.contains("MemTotal"));
            bufferedReader.close();
            String[] temp = line.split(" kB");
            temp = temp[0].split(" ");
            totalMemory = Integer.parseInt(temp[temp.length - 1]);

        } catch (Exception e) {
            Log.w("Memory", "getTotalMemory failed");
        }
        return totalMemory;
    }

    /**
     * Locks the instance, whereas memoryUsage is guarded by the static mutex.
     */
    private synchronized void notifyLowMemory() {
        lowMemory = true;
    }

    /**
     * The trim flag is consumed, so each notification yields one true. The RAM check, by contrast,
     * keeps returning true on every call while sampled usage stays at or above the capped total.
     */
    private synchronized boolean isLowMemory() {
        if (lowMemory) {
            lowMemory = false;
            return true;
        }
        if(needCheckRAM) {
            if(getMemoryUsage() >= totalMemory) {
                return true;
            }
        }
        return false;
    }

    public static boolean lowMemory() {
        if (memoryUsageInfoWeakReference != null && memoryUsageInfoWeakReference.get() != null) {
            return memoryUsageInfoWeakReference.get().isLowMemory();
        }
        return false;
    }

    /**
     * Written by the sampler thread and read from isLowMemory, both under the static mutex.
     */
    private void setMemoryUsage(long memoryUsage) {
        synchronized (mutex) {
            this.memoryUsage = memoryUsage;
        }
    }

    private long getMemoryUsage() {
        synchronized (mutex) {
            return memoryUsage;
        }
    }

    /**
     * Only onTrimMemory acts; it forwards to whichever instance the weak reference holds at that
     * moment.
     */
    private ComponentCallbacks2 memoryCallback = new ComponentCallbacks2() {

        @Override
        public void onTrimMemory(int level) {
            if (memoryUsageInfoWeakReference != null && memoryUsageInfoWeakReference.get() != null) {
                memoryUsageInfoWeakReference.get().onTrimMemory(level);
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onLowMemory() {
        }
    };

    /**
     * Every listed level sets the same flag; unlisted levels such as TRIM_MEMORY_UI_HIDDEN are
     * ignored.
     */
    private void onTrimMemory(int level) {
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                notifyLowMemory();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                notifyLowMemory();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                notifyLowMemory();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                notifyLowMemory();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                notifyLowMemory();
                break;

            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                notifyLowMemory();
                break;
        }
    }


    /**
     * Returns the pid of the running process whose name equals the package name, or 0 when none
     * matches.
     */
    private int getCurrentPid(Context context) {
        List<ActivityManager.RunningAppProcessInfo> applicationProcessList = activityManager.getRunningAppProcesses();
        String packageName = context.getPackageName();
        int pid = 0;
        for (int i = 0; i < applicationProcessList.size(); i++) {
            if (packageName.equals(applicationProcessList.get(i).processName)) {
                pid = applicationProcessList.get(i).pid;
                break;
            }
        }
        return pid;
    }

    /**
     * Bitness comes from native code through JNIShell.
     */
    private boolean is64BitImpl() {
        return JNIShell.deviceIs64Bit();
    }
}
