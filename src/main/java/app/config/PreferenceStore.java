package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * 保存在shared_prefs里的key value
 */

public class PreferenceStore {
    /**
     * Created lazily on the first call and kept for the life of the process. The context from that
     * first call decides the file; later contexts are ignored.
     */
    private static SharedPreferences prefs;
    /**
     * One editor is shared by every put method, and each put commits straight away.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Does nothing once prefs is set, so repeated calls cost only the null check.
     */
    private static void initPreferences(Context context) {
        if (prefs == null) {
            if (TextUtils.isEmpty("pd_ac")) {
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                editor = prefs.edit();
            } else {
                // All values live in the private preferences file pd_ac.
                prefs = context.getSharedPreferences(
                        "pd_ac", Context.MODE_PRIVATE);
                editor = prefs.edit();
            }
        }

    }

    /**
     * 写入
     *
     * @param context Context
     * @param key     属性key
     * @param value   值
     */
    public static void putInt(
            Context context
            , String key, int value) {

        if (prefs == null) {
            initPreferences(context);
        }

        // commit writes to disk synchronously on the calling thread, and its boolean result is
        // dropped.
        editor.putInt(key, value).commit();
    }

    /**
     * 写入
     *
     * @param context Context
     * @param key     属性key
     * @param value   值
     */
    public static void putLong(
            Context context
            , String key, long value) {

        if (prefs == null) {
            initPreferences(context);
        }

        editor.putLong(key, value).commit();
    }

    /**
     * 写入
     *
     * @param context Context
     * @param key     属性key
     * @param value   值
     */
    public static void putFloat(
            Context context
            , String key, float value) {

        if (prefs == null) {
            initPreferences(context);
        }

        editor.putFloat(key, value).commit();
    }

    /**
     * 写入
     *
     * @param context Context
     * @param key     属性key
     * @param value   值
     */
    public static void putBoolean(
            Context context
            , String key, boolean value) {

        if (prefs == null) {
            initPreferences(context);
        }

        editor.putBoolean(key, value).commit();
    }

    /**
     * 写入
     *
     * @param context Context
     * @param key     属性key
     * @param value   值
     */
    public static void putString(
            Context context
            , String key, String value) {

        if (prefs == null) {
            initPreferences(context);
        }

        // Under SharedPreferences rules, a null value removes the key instead of storing null.
        editor.putString(key, value).commit();
    }

    /**
     * 获取
     *
     * @param context 上下文
     * @param key     属性key
     * @return 返回的数据，不存在会返回""
     */
    public static String getString(
            Context context
            , String key) {

        if (prefs == null) {
            initPreferences(context);
        }

        // A missing key yields an empty string, never null. A key stored with another type throws
        // ClassCastException.
        return prefs.getString(key, "");
    }

    /**
     * 获取
     *
     * @param context 上下文
     * @param key     属性key
     * @return 返回的数据，不存在会返回 0
     */
    public static long getLong(
            Context context
            , String key) {

        if (prefs == null) {
            initPreferences(context);
        }

        // Zero comes back both for a missing key and for a stored 0, so the two cannot be told
        // apart.
        return prefs.getLong(key, 0);
    }


    /**
     * 获取
     *
     * @param context 上下文
     * @param key     属性key
     * @return 返回的数据，不存在会返回 0
     */
    public static int getInt(
            Context context
            , String key) {

        if (prefs == null) {
            initPreferences(context);

        }

        return prefs.getInt(key, 0);
    }

    /**
     * 获取
     *
     * @param context    上下文
     * @param key        属性key
     * @param defaultVal 默认值
     * @return 返回的数据，不存在会返回 defaultVal
     */
    public static int getInt(
            Context context
            , String key, int defaultVal) {

        if (prefs == null) {
            initPreferences(context);
        }

        return prefs.getInt(key, defaultVal);
    }

    /**
     * 获取
     *
     * @param context    上下文
     * @param key        属性key
     * @param defaultVal 默认值
     * @return 返回的数据，不存在会返回 defaultVal
     */
    public static long getLong(
            Context context
            , String key, long defaultVal) {

        if (prefs == null) {
            initPreferences(context);
        }

        return prefs.getLong(key, defaultVal);
    }

    /**
     * 获取
     *
     * @param context    上下文
     * @param key        属性key
     * @param defaultVal 默认值
     * @return 返回的数据，不存在会返回 defaultVal
     */
    public static Float getFloat(
            Context context
            , String key, float defaultVal) {

        if (prefs == null) {
            initPreferences(context);
        }

        return prefs.getFloat(key, defaultVal);
    }

    /**
     * 获取
     *
     * @param context 上下文
     * @param key     属性key
     * @return 返回的数据，不存在会返回 false
     */
    public static Boolean getBoolean(
            Context context
            , String key) {

        if (prefs == null) {
            initPreferences(context);
        }

        // A missing key reads as false, the same as a stored false.
        return prefs.getBoolean(key, false);
    }

    /**
     * 获取
     *
     * @param context    上下文
     * @param key        属性key
     * @param defaultVal 默认值
     * @return 返回的数据，不存在会返回 defaultVal
     */
    public static Boolean getBoolean(
            Context context
            , String key, boolean defaultVal) {

        if (prefs == null) {
            initPreferences(context);
        }

        return prefs.getBoolean(key, defaultVal);
    }


    /**
     * 获取
     *
     * @param context   上下文
     * @param key       属性key
     * @param defaltVal 默认值
     * @return 返回的数据，不存在会返回 defaltVal
     */
    public static String getString(
            Context context
            , String key, String defaltVal) {

        if (prefs == null) {
            initPreferences(context);
        }

        // Unlike the one-argument overload, this returns null for a missing key when defaltVal is
        // null.
        return prefs.getString(key, defaltVal);
    }

}
