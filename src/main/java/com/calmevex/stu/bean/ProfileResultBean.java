package com.calmevex.stu.bean;

import java.io.Serializable;

/**
 * The app profile fetched at start: the newest version and the global switches.
 */
public class ProfileResultBean extends BaseBean {

    public Profile data;

    public static class Profile {
        public VersionInfo versionInfo;
        public ProConfig config;
    }

    /** Kept in AppSettings as JSON and handed to UpdateDialog as a Serializable. */
    public static class VersionInfo implements Serializable {
        public int buildId;
        public String buildVersion;
        /** 1 forces the update when buildId is above the installed version code. */
        public int forceUpdate;
        public String url;
        public String remark;
    }

    public static class ProConfig {
        public int debugCode;
        public float longTimeBackground;
        public int volumeMonitorThreshold;
        public int remainedMemoryInMillion;
        public int logDisabled;
        public int amaxToleratedSocketLaunchTime;
        public int amaxToleratedAgoraLaunchTime;
        public String changeValidDivisionTime;
        public int androidIsShowTabSwitch;
        public EvaluateOptimize evaluateOptimize;
        public String PUCourseOpenDate;
        public String NGK2;
        public int ACCSingBlendDisabled;
        public int accUnlockLevel;
        public int androidWorkEvaluateOfflineMode;
        public FaceDistance AIFaceDistance;
        public int androidLowerResolution;
        public int androidPadLowerResolution;
        /** Null when the server leaves it out, which keeps the stored value. */
        public Integer ossAccelerate;
        public VoiceEvaluateFile voiceEvaluateFile;
        public String basicSoundEffectPackage;
        public int android_ACC_OfflineCoursewareDisabled;
    }

    public static class EvaluateOptimize {
        public boolean disabled;
        public float minimumScore;
        public int effectiveVolumeThreshold_android;
    }

    public static class FaceDistance {
        public float mobileDistance;
    }

    public static class VoiceEvaluateFile {
        public String fileUrl;
        public String fileMd5;
        public long version;
    }
}
