/*
 * Holds the app's file locations as constants. Each one is built once, when the class is first
 * loaded, by appending a fixed name to a root that StorageUtil returns for LawApplication's
 * context. The update paths use the cache root instead, and nativeResPath sits inside
 * resUpdatePath. The application context must therefore exist before anything touches this class.
 */
package app.config;

import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.util.StorageUtil;

import java.io.File;

/**
 * 保存app内文件的目录配置
 */

public class StoragePaths {

    public static final String basicSoundPath =
            StorageUtil.getStorageRoot(LawApplication.getAppContext()) + File.separatorChar + "basicSound";

    public static final String musicPath =
            StorageUtil.getStorageRoot(LawApplication.getAppContext()) + File.separatorChar + "MusicPath";

    public static final String loggerPath =
            StorageUtil.getStorageRoot(LawApplication.getAppContext()) + File.separatorChar + "logger";

    public static final String agoraLogPath =
            StorageUtil.getStorageRoot(LawApplication.getAppContext()) + File.separatorChar + "agorasdk.log";

    // 资源文件更新的目录
    public static final String resUpdatePath = StorageUtil.getCacheRoot(LawApplication.getAppContext())
            + File.separatorChar + "resupdate";
    // 更新目录下的 native.res 文件
    public static final String nativeResPath = resUpdatePath
            + File.separatorChar + "native.res";


}
