/*
 * Gathers device facts for diagnostics and identification: memory and storage sizes, screen,
 * clock, battery, volume and WebView details, which getDeviceInfo joins into one labelled line. It
 * also provides identifiers: the Android ID, a UUID persisted in the "config" preferences, an
 * IMEI, and an OAID cached in a static field. Most getters catch their own exceptions and return
 * 0, -1 or an empty string, so the summary keeps building when a single probe fails. Several
 * methods read LawApplication's static instance or app context, so the application must already be
 * created.
 */
package com.calmevex.stu.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.webkit.WebViewCompat;

import com.calmevex.stu.base.LawApplication;
import com.umeng.commonsdk.UMConfigure;

import app.core.common.log.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceUtils2 {
    /**
     * Set asynchronously by the callback in fetchOaid and stays empty until that callback runs, so
     * readers must handle the empty value.
     */
    public static String oaid = "";

    /**
     * Picks the largest unit whose value exceeds 1 and prints two decimals. For example, 1,572,864
     * bytes gives 1536 KB, 1.5 MB and about 0.0015 GB, so the result is "1.50MB". Any size of 1024
     * bytes or less, including 0 and -1, prints as "1KB". String.format uses the default locale,
     * so the decimal separator can be a comma.
     */
    public static String formatSize(long size) {
        double kiloByte = size / 1024d;
        double megaByte = kiloByte / 1024d;
        double gigaByte = megaByte / 1024d;

        if (gigaByte > 1) {
            return String.format("%.2f", gigaByte) + "GB";
        } else if (megaByte > 1) {
            return String.format("%.2f", megaByte) + "MB";
        } else if (kiloByte > 1) {
            return String.format("%.2f", kiloByte) + "KB";
        }
        return "1KB";
    }

    /**
     * Reads only the first line of /proc/meminfo, takes its second whitespace-separated field as
     * kilobytes and converts it to bytes. For example, "MemTotal: 3891200 kB" gives 3,984,588,800.
     * Returns 0 if the file cannot be read or parsed.
     */
    public static Long getMemTotalFromProc() {
        long totalSize = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String line = br.readLine();
            String[] arrayOfString = line.split("\\s+");
            int length = arrayOfString.length;
            for (int i = 0; i < length; i++) {
                Log.i(line, arrayOfString[i] + "\t");
            }
            // Multiplying by 1024L widens to long before the product, so the byte count does not
            // overflow int.
            totalSize = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    /**
     * Available RAM in bytes from ActivityManager; 0 when the service is missing or the call
     * throws.
     */
    public static long getAvailMemory() {
        long av = 0;
        try {
            ActivityManager am = (ActivityManager) LawApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(outInfo);
                av = outInfo.availMem;
            }

        } catch (Exception e) {

        }
        return av;
    }

    /**
     * Free bytes on the primary external storage volume, computed as block size times available
     * blocks; 0 on any exception.
     */
    public static long getAvailableStorage() {
        long availableSpace = 0;
        try {
            String storage = Environment.getExternalStorageDirectory().getPath();
            StatFs stat = new StatFs(storage);
            availableSpace = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } catch (Exception e) {

        }
        return availableSpace;
    }

    /**
     * Computes the same figure through the int-returning StatFs getters, widened to long before
     * multiplying. Only IllegalArgumentException is turned into -1; other exceptions reach the
     * caller.
     */
    public static long getAvailableStorageLegacy() {
        try {
            String sdcPath = Environment.getExternalStorageDirectory()
                    .getPath();
            StatFs stat = new StatFs(sdcPath);

            long blockSize = stat.getBlockSize();
            long availableBlock = stat.getAvailableBlocks();
            long totalStorage = availableBlock * blockSize;
            return totalStorage;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns null when no UUID has been saved yet under the "uuid" key.
     */
    private static String getStoredUuid(Context context) {

        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        return uuid;
    }

    /**
     * Smallest screen width from the system configuration, such as "360dp"; empty string on
     * failure.
     */
    private static String getSmallestScreenWidth() {
        try {
            Configuration config = Resources.getSystem().getConfiguration();
            int width = config.smallestScreenWidthDp;
            return width + "dp";
        } catch (Exception e) {
        }
        return "";
    }

    private static String getCurrentTimeString() {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss",
                    Locale.getDefault());
            Date date = new Date();
            return df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getDisplayMetricsString() {
        try {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            return "density=" + dm.density + "; densityDpi=" + dm.densityDpi + "; scaledDensity=" + dm.scaledDensity +
                    ", width=" + dm.widthPixels + "; height=" + dm.heightPixels +
                    ", xdpi=" + dm.xdpi + "; ydpi=" + dm.ydpi;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Empty string when the device has no Bluetooth adapter, otherwise the adapter's name.
     */
    public static String getBluetoothName() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return "";
        }
        return bluetoothAdapter.getName();
    }

    /**
     * Appends sections in a fixed order, with RAM and ROM shown as available over total through
     * formatSize. If any step throws, the chain stops and a failure message is appended after the
     * text already built, so the result can be partial.
     */
    public static String getDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("APP信息：");
            sb.append(Build.MODEL);
            sb.append("_");
            sb.append("3.14.1");
            sb.append("_");
            sb.append(20112411);
            sb.append(", 系统版本：");
            sb.append(Build.VERSION.RELEASE);
            sb.append("_");
            sb.append(Build.VERSION.SDK_INT);
            sb.append(", 设备信息：");
            sb.append(Build.BRAND);
            sb.append("_");
            sb.append(Build.PRODUCT);
            sb.append(", CPU类型：");
            sb.append(getCpuAbi());
            sb.append(", 内存RAM：");
            sb.append(DeviceUtils2.formatSize(DeviceUtils2.getAvailMemory()));
            sb.append(" / ");
            sb.append(DeviceUtils2.formatSize(DeviceUtils2.getTotalMemory()));
            sb.append(", 闪存ROM：");
            sb.append(DeviceUtils2.formatSize(DeviceUtils2.getAvailableStorage()));
            sb.append(" / ");
            sb.append(DeviceUtils2.formatSize(DeviceUtils2.getTotalStorage()));
            sb.append(", 当前网络：");
            // A getNetworkType result of 0 is labelled as mobile network; every other value is
            // labelled Wi-Fi.
            sb.append(NetworkUtils.getNetworkType(LawApplication.getAppContext())
                    == 0 ? "手机网络" : "WIFI");
            sb.append(", 当前渠道：");
            sb.append(AppUtils.getChannelName(LawApplication.getAppContext()));
            sb.append(", 开机时间：");
            sb.append(getBootTime());
            sb.append(", 当前时间：");
            sb.append(getCurrentTimeString());
            sb.append(", 当前时区：");
            sb.append(getTimeZoneName());
            sb.append(", 当前电量：");
            sb.append(getBatteryLevel());
            sb.append(", 当前音量：");
            sb.append(getVolumeInfo());

            sb.append(", 是否平板：");
            sb.append(com.calmevex.stu.util.DeviceUtils.isTablet());
            sb.append(", 最小宽度：");
            sb.append(getSmallestScreenWidth());
            sb.append(", 显示参数：");
            sb.append(getDisplayMetricsString());
            sb.append(", WebView：");
            sb.append(getAppVersionName());
        } catch (Exception e) {
            sb.append("获取设备信息失败");
        }
        return sb.toString();
    }

    /**
     * Joins brand, product, device, build id and incremental version with slashes; generateUuid
     * uses its hash as the low half of the UUID.
     */
    private static String getBuildFingerprint() {
        StringBuffer sb = new StringBuffer();
        sb.append(Build.BRAND);
        sb.append("/");
        sb.append(Build.PRODUCT);
        sb.append("/");
        sb.append(Build.DEVICE);
        sb.append("/");
        sb.append(Build.ID);
        sb.append("/");
        sb.append(Build.VERSION.INCREMENTAL);
        return sb.toString();
    }

    /**
     * Boot moment is wall-clock now minus elapsedRealtime, which counts milliseconds since boot
     * including deep sleep. For example, now minus 3,600,000 ms is one hour ago. Changing the
     * system clock shifts the result.
     */
    private static String getBootTime() {
        try {
            long ut = SystemClock.elapsedRealtime();

            SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss",
                    Locale.getDefault());
            Date date = new Date();
            long bootTime = System.currentTimeMillis() - ut;
            date.setTime(bootTime);
            return df.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Long and short display names with the daylight flag set to true, joined by an underscore.
     */
    private static String getTimeZoneName() {
        try {
            String timeZone = TimeZone.getDefault().getDisplayName(true, TimeZone.LONG) + "_" +
                    TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);
            return timeZone;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Total RAM in bytes from ActivityManager; 0 when unavailable.
     */
    public static long getTotalMemory() {
        long mTotal = 0;
        try {
            ActivityManager am = (ActivityManager) LawApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(outInfo);
                mTotal = outInfo.totalMem;
            }

        } catch (Exception e) {

        }
        return mTotal;
    }

    /**
     * Total bytes of the primary external storage volume, as block size times block count; 0 on
     * any exception.
     */
    public static long getTotalStorage() {
        long totalSpace = 0;
        try {
            String storage = Environment.getExternalStorageDirectory().getPath();
            StatFs stat = new StatFs(storage);
            totalSpace = stat.getBlockSizeLong() * stat.getBlockCountLong();
        } catch (Exception e) {
        }
        return totalSpace;
    }

    /**
     * Each stream level is scaled to a percentage with integer division, so 7 of 15 becomes 46.
     * The message is assigned only after all three values are computed, so any exception leaves it
     * empty.
     */
    private static String getVolumeInfo() {
        String message = "";
        try {
            AudioManager am = (AudioManager) LawApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            int callVolume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * 100 /
                    am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            int systemVolume = am.getStreamVolume(AudioManager.STREAM_SYSTEM) * 100 /
                    am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            int musicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 /
                    am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            message = "通话音量:" + callVolume + "%";
            message += "；系统音量:" + systemVolume + "%";
            message += "；音乐音量:" + musicVolume + "%";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Version name of the current WebView package. Returns empty when the lookup throws or returns
     * null, since reading versionName from null then throws inside the try.
     */
    private static String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo pi = WebViewCompat.getCurrentWebViewPackage(LawApplication.getAppContext());
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Capacity percentage from BatteryManager on API 21 and above; empty on older versions or on
     * errors.
     */
    private static String getBatteryLevel() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BatteryManager batteryManager = (BatteryManager) LawApplication.getAppContext().getSystemService(Context.BATTERY_SERVICE);
                int battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                return battery + "%";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds a deterministic UUID: the high 64 bits come from the Android ID's hashCode and the
     * low 64 bits from the build fingerprint's hashCode, each an int sign-extended to long. The
     * same device and build always yield the same string.
     */
    public static String generateUuid(Context context) {
        String androidId = getAndroidId(context);
        UUID uuid = new UUID(androidId.hashCode(), getBuildFingerprint().hashCode());
        String sUuid = uuid.toString();
        return sUuid;
    }

    /**
     * The first call generates and saves the UUID, and later calls return the stored copy. The
     * value therefore stays fixed even if the build fingerprint changes later.
     */
    public static String getOrCreateUuid(Context context) {
        String sUuid = getStoredUuid(context);
        if (TextUtils.isEmpty(sUuid)) {
            sUuid = generateUuid(context);
            saveUuid(context, sUuid);
        }
        return sUuid;
    }

    /**
     * Tries getDeviceId first, then getImei on API 26 and above, then getImei by reflection.
     * Returns null if every attempt yields null, and an empty string if anything outside the first
     * attempt throws.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        try {
            String imei = null;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                imei = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imei == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = telephonyManager.getImei();
                }
            }
            // Last resort: look up getImei by reflection
            if (imei == null) {
                // getMethod throws NoSuchMethodException where the method is absent, and the outer
                // catch turns that into an empty string.
                Method getImei = telephonyManager.getClass()
                        .getMethod("getImei");
                imei = (String) getImei.invoke(telephonyManager);
            }
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Returns at once; the Umeng SDK later delivers the OAID to the callback, which logs it and
     * overwrites the static field.
     */
    public static void fetchOaid(Context context) {
        UMConfigure.getOaid(context, oaid -> {
            Logger.log("-----> oaid = " + oaid);
            DeviceUtils2.oaid = oaid;
        });
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences update immediately, so
     * a following getStoredUuid in the same process sees the value.
     */
    private static void saveUuid(Context context, String uuid) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("uuid", uuid);
        editor.apply();
    }

    /**
     * Lists the ABIs, each followed by a comma, such as "arm64-v8a,armeabi-v7a,". Before API 21
     * the two legacy fields are used, and an empty CPU_ABI2 still adds a comma.
     */
    private static String getCpuAbi() {
        String[] abis;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < abis.length; i++) {
            sb.append(abis[i]).append(',');
        }
        return sb.toString();
    }
}
