/*
 * Keeps the app's persisted settings and per-student state behind one lazily built shared
 * instance. Nearly every method is a getter or setter that turns a fixed key into a
 * PreferenceStore read or write against the application context, so this object holds no copy of
 * those values. A few keys get the current student id or an order id appended, which ties their
 * values to that student or order. Some getters pass their own fallback for a missing key, and the
 * rest leave it to PreferenceStore. The debug flag is the one value kept in a field, taken once at
 * construction, and version info is stored as Gson JSON.
 */
package app.config;

import android.text.TextUtils;

import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.ProfileResultBean;

import com.google.gson.Gson;

public class AppSettings {

	/**
	 * Snapshot of the stored Debug flag, read once in the constructor. setDebug writes only the
	 * store, so isDebugEnabled and isDebug can disagree, and getInstance never builds a second
	 * instance that would pick the new value up.
	 */
	private boolean debug;

	/**
	 * Built on the first getInstance call and kept from then on. Every id-suffixed key in this
	 * class reaches getStuId through it.
	 */
	private static AppSettings instance;

	/**
	 * Reads the store while constructing, so the first getInstance call already depends on
	 * LawApplication.getAppContext() being usable.
	 */
	private AppSettings() {
		debug = isDebug();
	}

	/**
	 * Creates the instance only on the first call; each later call returns that same object.
	 */
	public static AppSettings getInstance() {
		if (null == instance)
			instance = new AppSettings();
		return instance;
	}

	/**
	 * The key is the fixed prefix plus the current student id, e.g. StuId 42 reads
	 * SACFirstEndClass42. Each student therefore keeps a separate flag, and a setStuId call
	 * switches which flag this returns.
	 */
	public boolean isSacFirstEndClass() {
		return PreferenceStore.getBoolean(LawApplication.getAppContext(),
				"SACFirstEndClass" + AppSettings.getInstance().getStuId());
	}

	/**
	 * Writes under the same id-suffixed key that the getter reads. Set and get must happen while
	 * the same StuId is stored, or the value lands under another student's key.
	 */
	public void setSacFirstEndClass(boolean sacFirstEndClass) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(),
				"SACFirstEndClass" + AppSettings.getInstance().getStuId(), sacFirstEndClass);
	}

	/**
	 * Three-state value: -1 when the key was never written, otherwise 1 or 0 from the boolean
	 * setter. This lets callers tell a key that was never written from an explicit false.
	 */
	public int getHasOpenAiMeasuringDistance() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "has_open_ai_measuring_distance",-1);
	}

	/**
	 * Maps true to 1 and false to 0, so -1 can only come from the getter's fallback and never from
	 * this setter.
	 */
	public void setHasOpenAiMeasuringDistance(boolean hasOpenAiMeasuringDistance) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "has_open_ai_measuring_distance", hasOpenAiMeasuringDistance ? 1 : 0);
	}

	/**
	 * Per-student in the same way as isSacFirstEndClass: the key ends in getStuId(), e.g.
	 * HasShowSACUpdateLesson42 for student 42.
	 */
	public boolean isHasShowSacUpdateLesson() {
		return PreferenceStore.getBoolean(LawApplication.getAppContext(),
				"HasShowSACUpdateLesson" + AppSettings.getInstance().getStuId());
	}

	/**
	 * Must run under the same StuId as the later read, because the stored key changes with the id.
	 */
	public void setHasShowSacUpdateLesson(boolean hasShowSacUpdateLesson) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(),
				"HasShowSACUpdateLesson" + AppSettings.getInstance().getStuId(), hasShowSacUpdateLesson);
	}

	/**
	 * Unlike the SAC class flags above, this key has no student suffix, so a single value is
	 * shared whatever StuId is stored.
	 */
	public boolean isHasLoadSac() {
		return PreferenceStore.getBoolean(LawApplication.getAppContext(), "HasLoadSAC");
	}

	public void setHasLoadSac(boolean hasLoadSac) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(), "HasLoadSAC", hasLoadSac);
	}

	/**
	 * Shared across student ids, like HasLoadSAC.
	 */
	public boolean isHasLoadAcx() {
		return PreferenceStore.getBoolean(LawApplication.getAppContext(), "HasLoadACX");
	}

	public void setHasLoadAcx(boolean hasLoadAcx) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(), "HasLoadACX", hasLoadAcx);
	}

	/**
	 * Stores the string unchanged. This class never parses or checks any of the date strings it
	 * keeps, so their format is whatever the caller wrote.
	 */
	public void setExpireDate(String expireDate) {
		PreferenceStore.putString(LawApplication.getAppContext(), "expireDate", expireDate);
	}

	/**
	 * Also serves as getLoginStep. The two-argument read leaves the value for a missing key to
	 * PreferenceStore.
	 */
	public int getIsCompleteInfo() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "isCompleteInfo");
	}

	/**
	 * Writing here also changes what getLoginStep reports, since both use the isCompleteInfo key.
	 */
	public void setIsCompleteInfo(int isCompleteInfo) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "isCompleteInfo", isCompleteInfo);
	}

	/**
	 * How far the last log-in got, as the start screen reads it: the log-in and the profile
	 * completion store it as isCompleteInfo, so 0 (nothing stored) sends the start screen to log in.
	 */
	public int getLoginStep() {
		return getIsCompleteInfo();
	}

	/** 1 sends the student to log in again; nothing stored means 0. */
	public int getForceLogin() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "forceLogin");
	}

	/** The live class's progress limit; 12 until one is stored. */
	public int getProgressLimit() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "progressLimit", 12);
	}

	/**
	 * Nothing to reload: every getter reads the store on each call (the debug flag of
	 * isDebugEnabled stays as taken when the instance was built).
	 */
	public void refreshConfig() {
	}

	/**
	 * The id that the SACFirstEndClass and HasShowSACUpdateLesson keys append. The fallback for a
	 * missing key comes from PreferenceStore.getLong.
	 */
	public long getStuId() {
		return PreferenceStore.getLong(LawApplication.getAppContext(), "StuId");
	}

	/**
	 * Changing the id re-points every id-suffixed read and write above without moving the old
	 * values, which stay under the previous id's keys.
	 */
	public void setStuId(long stuId) {
		PreferenceStore.putLong(LawApplication.getAppContext(), "StuId", stuId);
	}

	public String getSphExpireDate() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "SPHExpireDate");
	}

	public void setSphExpireDate(String sphExpireDate) {
		PreferenceStore.putString(LawApplication.getAppContext(), "SPHExpireDate", sphExpireDate);
	}

	public String getNasaExpireDate() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "NASAExpireDate");
	}

	public void setNasaExpireDate(String nasaExpireDate) {
		PreferenceStore.putString(LawApplication.getAppContext(), "NASAExpireDate", nasaExpireDate);
	}

	public int getAchievePointCnt() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "achievePointCnt");
	}

	public void setAchievePointCnt(int achievePointCnt) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "achievePointCnt", achievePointCnt);
	}

	public int getAwardCnt() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "awardCnt");
	}

	public void setAwardCnt(int awardCnt) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "awardCnt", awardCnt);
	}

	public int getMvpCnt() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "mvpCnt");
	}

	public void setMvpCnt(int mvpCnt) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "mvpCnt", mvpCnt);
	}

	public String getOriginal() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "original");
	}

	public void setOriginal(String original) {
		PreferenceStore.putString(LawApplication.getAppContext(), "original", original);
	}

	public void setSacIsPermanent(int sacIsPermanent) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "SACisPermanent", sacIsPermanent);
	}

	public void setSphIsPermanent(int sphIsPermanent) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "SPHisPermanent", sphIsPermanent);
	}

	public int getSphIsPermanent() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "SPHisPermanent");
	}

	public int getPuIsPermanent() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "PUisPermanent");
	}

	public void setPuIsPermanent(int puIsPermanent) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "PUisPermanent", puIsPermanent);
	}

	public void setIp(String ip) {
		PreferenceStore.putString(LawApplication.getAppContext(), "ip", ip);
	}

	public String getAccessToken() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "accessToken");
	}

	public void setAccessToken(String accessToken) {
		PreferenceStore.putString(LawApplication.getAppContext(), "accessToken", accessToken);
	}

	/**
	 * Passes an eleven-character string of zeros as the fallback, so a missing phone key yields
	 * that string instead of the store's own default.
	 */
	public String getPhone() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "phone", "00000000000");
	}

	public void setPhone(String phone) {
		PreferenceStore.putString(LawApplication.getAppContext(), "phone", phone);
	}

	public String getBirDate() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "birDate");
	}

	public void setBirDate(String birDate) {
		PreferenceStore.putString(LawApplication.getAppContext(), "birDate", birDate);
	}

	public void setSex(int sex) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "sex", sex);
	}

	public int getSex() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "sex");
	}

	public void setPortrait(String imgUrl) {
		PreferenceStore.putString(LawApplication.getAppContext(), "portrait", imgUrl);
	}

	public String getPortrait() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "portrait");
	}

	public String getInviteUrl() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "inviteUrl");
	}

	public void setInviteUrl(String inviteUrl) {
		PreferenceStore.putString(LawApplication.getAppContext(), "inviteUrl", inviteUrl);
	}

	public String getInviteImg() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "inviteImg");
	}

	public void setIssueTouchUrl(String url) {
		PreferenceStore.putString(LawApplication.getAppContext(), "issueTouchUrl", url);
	}

	public String getIssueTouchUrl() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "issueTouchUrl");
	}

	public void setMinimumScore(float score) {
		PreferenceStore.putFloat(LawApplication.getAppContext(), "minimumScore", score);
	}

	/**
	 * Falls back to 0.11 while no score has been stored. setMinimumScore replaces it.
	 */
	public float getMinimumScore() {
		return PreferenceStore.getFloat(LawApplication.getAppContext(), "minimumScore", 0.11f);
	}

	public String getFirstLoginTime() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "firstLoginTime");
	}

	public void setFirstLoginTime(String nowDate) {
		PreferenceStore.putString(LawApplication.getAppContext(), "firstLoginTime", nowDate);
	}

	/**
	 * The setter and getter names differ in letter case (setPUSignEnable, getPuSignEnable), but
	 * both use the PUSignEnable key.
	 */
	public void setPUSignEnable(int sPUSignEnable) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "PUSignEnable", sPUSignEnable);
	}

	public int getPuSignEnable() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "PUSignEnable");
	}

	public void setPuSignUrl(String puSignUrl) {
		PreferenceStore.putString(LawApplication.getAppContext(), "PUSignUrl", puSignUrl);
	}

	public String getPuSignUrl() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "PUSignUrl");
	}

	public void setCheckThree(boolean isCheckThree) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(), "CheckThree", isCheckThree);
	}

	public boolean isCheckThree() {
		return PreferenceStore.getBoolean(LawApplication.getAppContext(), "CheckThree");
	}

	public void setCheckTwo(boolean isCheckTwo) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(), "CheckTwo", isCheckTwo);
	}

	public boolean isCheckTwo() {
		return PreferenceStore.getBoolean(LawApplication.getAppContext(), "CheckTwo");
	}

	public void setCheckOne(boolean isCheckOne) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(), "CheckOne", isCheckOne);
	}

	public boolean isCheckOne() {
		return PreferenceStore.getBoolean(LawApplication.getAppContext(), "CheckOne");
	}

	public void setPuSignQrCode(String puSignQrCode) {
		PreferenceStore.putString(LawApplication.getAppContext(), "PUSignQrCode", puSignQrCode);
	}

	public String getPuSignQrCode() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "PUSignQrCode");
	}

	public void setLevel(int level) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "level", level);
	}

	public int getLevel() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "level");
	}

	public void setEnName(String enName) {
		PreferenceStore.putString(LawApplication.getAppContext(), "enName", enName);
	}

	public String getEnName() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "enName");
	}

	public void setCnName(String cnName) {
		PreferenceStore.putString(LawApplication.getAppContext(), "cnName", cnName);
	}

	public String getCnName() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "cnName");
	}

	public void setSacExpireDate(String sacExpireDate) {
		PreferenceStore.putString(LawApplication.getAppContext(), "SACExpireDate", sacExpireDate);
	}

	public void setAccExpireDate(String accExpireDate) {
		PreferenceStore.putString(LawApplication.getAppContext(), "ACCExpireDate", accExpireDate);
	}

	public String getAccExpireDate() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "ACCExpireDate");
	}

	public void setAccUnlockLevel(int accUnlockLevel) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "accUnlockLevel ", accUnlockLevel);
	}

	public void setPuExpireDate(String puExpireDate) {
		PreferenceStore.putString(LawApplication.getAppContext(), "PUExpireDate", puExpireDate);
	}

	public String getPuExpireDate() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "PUExpireDate");
	}

	public void setPuCourseOpenDate(String puCourseOpenDate) {
		PreferenceStore.putString(LawApplication.getAppContext(), "PUCourseOpenDate", puCourseOpenDate);
	}

	public String getPuCourseOpenDate() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "PUCourseOpenDate");
	}

	public void setPhonicsExpireDate(String phonicsExpireDate) {
		PreferenceStore.putString(LawApplication.getAppContext(), "phonicsExpireDate", phonicsExpireDate);
	}

	public String getPhonicsExpireDate() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "phonicsExpireDate");
	}

	public String getChangeValidDivisionTime() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "changeValidDivisionTime");
	}

	public void setChangeValidDivisionTime(String changeValidDivisionTime) {
		PreferenceStore.putString(LawApplication.getAppContext(), "changeValidDivisionTime", changeValidDivisionTime);
	}

	public void setDnsReplace(String dnsReplace) {
		PreferenceStore.putString(LawApplication.getAppContext(), "DNSReplace", dnsReplace);
	}

	public String getDnsReplace() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "DNSReplace");
	}

	public long getEvaluateFileVersion() {
		return PreferenceStore.getLong(LawApplication.getAppContext(), "EvaluateFileVersion");
	}

	public void setEvaluateFileVersion(long evaluateFileVersion) {
		PreferenceStore.putLong(LawApplication.getAppContext(), "EvaluateFileVersion", evaluateFileVersion);
	}

	public String getDnsResult() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "DNSResult");
	}

	public void setDnsResult(String dnsResult) {
		PreferenceStore.putString(LawApplication.getAppContext(), "DNSResult", dnsResult);
	}

	public boolean isLog() {
		// Passes an explicit false, so an absent key reads as false here.
		return PreferenceStore.getBoolean(LawApplication.getAppContext(), "log", false);
	}

	public void setLog(boolean log) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(), "log", log);
	}

	public void setNgk2(String ngk2) {
		PreferenceStore.putString(LawApplication.getAppContext(), "NGK2", ngk2);
	}

	/**
	 * Returns the field as it was at construction, not the store. isDebug gives the current stored
	 * value.
	 */
	public boolean isDebugEnabled() {
		return debug;
	}

	public void setLastShowUpdateTime(long lastShowUpdateTime) {
		PreferenceStore.putLong(LawApplication.getAppContext(), "LastShowUpdateTime", lastShowUpdateTime);
	}

	public long getLastShowUpdateTime() {
		return PreferenceStore.getLong(LawApplication.getAppContext(), "LastShowUpdateTime");
	}

	public void setNgkIsPermanent(int isPermanent) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "NGKisPermanent", isPermanent);
	}

	public void setNgkReplayExpireDate(String ngkReplayExpireDate) {
		PreferenceStore.putString(LawApplication.getAppContext(), "NGKReplayExpireDate", ngkReplayExpireDate);
	}

	public void setAccIsPermanent(int accIsPermanent) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "ACCisPermanent", accIsPermanent);
	}

	public int getAccIsPermanent() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "ACCisPermanent");
	}

	public void setSkinMode(int skinMode) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "skin_mode", skinMode);
	}

	public int getSkinMode() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "skin_mode", 0);
	}

	public void setNasaIsPermanent(int nasaIsPermanent) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "NASAisPermanent", nasaIsPermanent);
	}

	public int getNasaIsPermanent() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "NASAisPermanent");
	}

	public void setPhcIsPermanent(int phcIsPermanent) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "PHCisPermanent", phcIsPermanent);
	}

	public int getPhcIsPermanent() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "PHCisPermanent");
	}

	/**
	 * Takes effect for isDebug at once, but for isDebugEnabled only through the field set in the
	 * constructor.
	 */
	public void setDebug(boolean debug) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(), "Debug", debug);
	}

	/**
	 * Reads with an explicit false fallback, so a missing key reports false. The constructor
	 * copies this result into the debug field.
	 */
	public boolean isDebug() {
		return PreferenceStore.getBoolean(LawApplication.getAppContext(), "Debug", false);
	}

	public void setHost(int host) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "Host", host);
	}

	/**
	 * ServerUrls reads this to choose its environment. 2, 3 and 4 select the non-production hosts,
	 * and any other value, 1 included, keeps the production addresses.
	 */
	public int getHost() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "Host");
	}

	public void setSphCourseId(long sphCourseId) {
		PreferenceStore.putLong(LawApplication.getAppContext(), "SPHcourseId", sphCourseId);
	}

	public long getPuCourseId() {
		// Falls back to 213 until setPuCourseId stores a value. The NGK and NASA getters below
		// likewise have their own fixed fallbacks, 210 and 211.
		return PreferenceStore.getLong(LawApplication.getAppContext(), "PUcourseId", 213L);
	}

	public void setPuCourseId(long puCourseId) {
		PreferenceStore.putLong(LawApplication.getAppContext(), "PUcourseId", puCourseId);
	}

	public long getNgkCourseId() {
		return PreferenceStore.getLong(LawApplication.getAppContext(), "NGKcourseId", 210L);
	}

	public void setNgkCourseId(long ngkCourseId) {
		PreferenceStore.putLong(LawApplication.getAppContext(), "NGKcourseId", ngkCourseId);
	}

	public void setPhcCourseId(long phcCourseId) {
		PreferenceStore.putLong(LawApplication.getAppContext(), "PHCcourseId", phcCourseId);
	}

	public long getNasaCourseId() {
		return PreferenceStore.getLong(LawApplication.getAppContext(), "NASAcourseId", 211L);
	}

	public void setNasaCourseId(long nasaCourseId) {
		PreferenceStore.putLong(LawApplication.getAppContext(), "NASAcourseId", nasaCourseId);
	}

	public void setEquipmentUuid(String equipmentUuid) {
		PreferenceStore.putString(LawApplication.getAppContext(), "equipment_uuid", equipmentUuid);
	}

	public String getEquipmentUuid() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "equipment_uuid");
	}

	public void setOssAccelerate(int ossAccelerate) {
		// Uses LawApplication.getInstance() as the Context, as the per-order methods further down
		// do, where most other methods pass getAppContext(). getOssAccelerate falls back to 1.
		PreferenceStore.putInt(LawApplication.getInstance(), "oss_accelerate", ossAccelerate);
	}

	public int getOssAccelerate() {
		return PreferenceStore.getInt(LawApplication.getInstance(), "oss_accelerate", 1);
	}

	public void setLogDisabled(int logDisabled) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "logDisabled", logDisabled);
	}

	public int getLogDisabled() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "logDisabled");
	}

	public void setSingingBadDevice(boolean singingBadDevice) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(), "SingingBadDevice", singingBadDevice);
	}

	public boolean isSingingBadDevice() {
		return PreferenceStore.getBoolean(LawApplication.getAppContext(), "SingingBadDevice");
	}

	public void setLocalKjUrlList(String fileNames) {
		PreferenceStore.putString(LawApplication.getAppContext(), "LocalKJUrlList", fileNames);
	}

	public void setEyeCare(boolean isEyeCare) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(), "eyeCare", isEyeCare);
	}

	public boolean isEyeCare() {
		return PreferenceStore.getBoolean(LawApplication.getAppContext(), "eyeCare");
	}

	public void setLogNum(int logNum) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "LogNum", logNum);
	}

	public int getLogNum() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "LogNum");
	}

	public void setTraceId(int traceId) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "traceId", traceId);
	}

	public int getTraceId() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "traceId");
	}

	public void setDurationUsageReminder(boolean durationUsageReminder) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(), "durationUsageReminder", durationUsageReminder);
	}

	public boolean isDurationUsageReminder() {
		return PreferenceStore.getBoolean(LawApplication.getAppContext(), "durationUsageReminder");
	}

	public void setLongTimeBackground(float longTimeBackground) {
		PreferenceStore.putFloat(LawApplication.getAppContext(), "longTimeBackground", longTimeBackground);
	}

	public float getLongTimeBackground() {
		// Falls back to 2.0 until a value is stored.
		return PreferenceStore.getFloat(LawApplication.getAppContext(), "longTimeBackground", 2.0f);
	}

	public void setDbCode(int dbCode) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "dbCode", dbCode);
	}

	public int getDbCode() {
		// Passes a fixed code as the fallback, so a missing key never reaches PreferenceStore's
		// own default.
		return PreferenceStore.getInt(LawApplication.getAppContext(), "dbCode", 190905);
	}

	public void setModeExtremeMode(int mode) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "modeExtremeMode", mode);
	}

	public int getModeExtremeMode() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "modeExtremeMode");
	}

	public void setPushCheckTime(long startTime) {
		PreferenceStore.putLong(LawApplication.getAppContext(), "pushCheckTime", startTime);
	}

	public long getPushCheckTime() {
		return PreferenceStore.getLong(LawApplication.getAppContext(), "pushCheckTime");
	}

	public void setAccSingBlendDisabled(int singBlendDisabled) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "ACCSingBlendDisabled", singBlendDisabled);
	}

	public int getAccSingBlendDisabled() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "ACCSingBlendDisabled");
	}

	public int getAmaxToleratedAgoraLaunchTime() {
		// Falls back to 5 when unset. The socket counterpart below falls back to 10.
		return PreferenceStore.getInt(LawApplication.getAppContext(), "amaxToleratedAgoraLaunchTime", 5);
	}

	public void setAmaxToleratedAgoraLaunchTime(int amaxToleratedAgoraLaunchTime) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "amaxToleratedAgoraLaunchTime", amaxToleratedAgoraLaunchTime);
	}

	public int getAmaxToleratedSocketLaunchTime() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "amaxToleratedSocketLaunchTime", 10);
	}

	public void setAmaxToleratedSocketLaunchTime(int amaxToleratedSocketLaunchTime) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "amaxToleratedSocketLaunchTime", amaxToleratedSocketLaunchTime);
	}

	public boolean isShowLoginTouch() {
		// Defaults to true, so this reads true until setShowLoginTouch(false) is called.
		// isShowSyTouch works the same way.
		return PreferenceStore.getBoolean(LawApplication.getAppContext(), "show_login_touch", true);
	}

	public void setShowLoginTouch(boolean showLoginTouch) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(), "show_login_touch", showLoginTouch);
	}

	public boolean isShowSyTouch() {
		return PreferenceStore.getBoolean(LawApplication.getAppContext(), "show_sy_touch", true);
	}

	public void setShowSyTouch(boolean showSyTouch) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(), "show_sy_touch", showSyTouch);
	}


	/**
	 * Null is stored as an empty string instead of being removed, and getVersionInfo turns that
	 * back into null. Any other object is serialized to JSON with a new Gson.
	 */
	public void setVersionInfo(ProfileResultBean.VersionInfo versionInfo) {
		String versionInfoStr = "";
		if (null != versionInfo) {
			Gson p = new Gson();
			versionInfoStr = p.toJson(versionInfo);
		}
		PreferenceStore.putString(LawApplication.getAppContext(), "versionInfo", versionInfoStr);
	}

	/**
	 * Rebuilds the object from the JSON written by setVersionInfo and returns a new instance on
	 * each call. A null or empty string gives null, and text that is not valid JSON for
	 * VersionInfo makes Gson throw.
	 */
	public ProfileResultBean.VersionInfo getVersionInfo() {
		String versionInfoStr = PreferenceStore.getString(LawApplication.getAppContext(), "versionInfo");
		if (TextUtils.isEmpty(versionInfoStr)) {
			return null;
		}

		Gson p = new Gson();
		return p.fromJson(versionInfoStr, ProfileResultBean.VersionInfo.class);
	}

	public void setAndroidIsShowTabSwitch(int androidSwitch) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "androidIsShowTabSwitch", androidSwitch);
	}

	public void setAndroidShowTab(int androidShowTab) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "androidShowTab", androidShowTab);
	}

	public boolean isFore() {
		return PreferenceStore.getBoolean(LawApplication.getAppContext(), "is_fore");
	}

	public void setIsFore(boolean isFore) {
		PreferenceStore.putBoolean(LawApplication.getAppContext(), "is_fore", isFore);
	}

	public void setAndroidPadLowerResolution(int value) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "androidPadLowerResolution", value);
	}

	public int getAndroidPadLowerResolution() {
		// Falls back to 0 when unset, as the phone variant below does.
		return PreferenceStore.getInt(LawApplication.getAppContext(), "androidPadLowerResolution", 0);
	}

	public void setAndroidLowerResolution(int value) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "androidLowerResolution", value);
	}

	public int getAndroidLowerResolution() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "androidLowerResolution", 0);
	}

	public int getAccCourseOfflineDisabled() {
		return PreferenceStore.getInt(LawApplication.getInstance(), "acc_course_offline_disabled", 0);
	}

	public void setAccCourseOfflineDisabled(int value) {
		PreferenceStore.putInt(LawApplication.getInstance(), "acc_course_offline_disabled", value);
	}

	public int getAndroidWorkEvaluateOfflineMode() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "androidWorkEvaluateOfflineMode", 0);
	}

	public void setAndroidWorkEvaluateOfflineMode(int value) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "androidWorkEvaluateOfflineMode", value);
	}

	public int getFirstCouponStatus() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "firstCouponStatus");
	}

	public void setFirstCouponStatus(int status) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "firstCouponStatus", status);
	}

	public int getAppInvalid() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "appInvalid");
	}

	public void setRemainedMemoryInMillion(int remainedMemoryInMillion) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "remainedMemoryInMillion", remainedMemoryInMillion);
	}

	public int getRemainedMemoryInMillion() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "remainedMemoryInMillion");
	}

	public void setBasicSoundEffectPackage(String value) {
		PreferenceStore.putString(LawApplication.getAppContext(), "basicSoundEffectPackage", value);
	}

	public String getBasicSoundEffectPackage() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "basicSoundEffectPackage");
	}

	public void setCurrentDnsLineId(int lineId) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "current_dns_line_id", lineId);
	}

	public int getCurrentDnsLineId() {
		// Falls back to id 1 when no DNS line id has been stored.
		return PreferenceStore.getInt(LawApplication.getAppContext(), "current_dns_line_id", 1);
	}

	public String getWechatTemplateId() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "WechatTemplateId");
	}

	public void setHelpQrCodeUrl(String helpQrCodeUrl) {
		PreferenceStore.putString(LawApplication.getAppContext(), "HelpQRCodeUrl", helpQrCodeUrl);
	}

	public String getHelpQrCodeUrl() {
		return PreferenceStore.getString(LawApplication.getAppContext(), "HelpQRCodeUrl");
	}

	public int getHasLessonCnt() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "hasLessonCnt");
	}

	public void setHasLessonCnt(int lessonCnt) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "hasLessonCnt", lessonCnt);
	}

	public String getPhoneCourseOrder(long orderId) {
		// Keys are per order, e.g. orderId 5 reads phoneCourseOrder_5. The empty-string fallback
		// means a missing entry comes back as an empty string.
		return PreferenceStore.getString(LawApplication.getInstance(), "phoneCourseOrder_" + orderId, "");
	}

	public void setPhoneCourseOrder(long orderId, String phoneOrder) {
		PreferenceStore.putString(LawApplication.getInstance(), "phoneCourseOrder_" + orderId, phoneOrder);
	}

	public int getCounselor(long orderId) {
		// Per-order int stored under Counselor_ plus the order id. It reads 0 when nothing has
		// been stored for that order.
		return PreferenceStore.getInt(LawApplication.getInstance(), "Counselor_" + orderId, 0);
	}

	public void setCounselor(long orderId, int isCounsellor) {
		PreferenceStore.putInt(LawApplication.getInstance(), "Counselor_" + orderId, isCounsellor);
	}

	public long getClockInBubbleDate(long orderId) {
		// Per-order long stored under ClockInBubbleDate_ plus the order id. It reads 0 when none
		// has been stored.
		return PreferenceStore.getLong(LawApplication.getInstance(), "ClockInBubbleDate_" + orderId, 0L);
	}

	public void setClockInBubbleDate(long orderId, long clockInBubbleDate) {
		PreferenceStore.putLong(LawApplication.getInstance(), "ClockInBubbleDate_" + orderId, clockInBubbleDate);
	}


	public float getAiFaceDistance() {
		// Falls back to 0.3 until setAiFaceDistance stores a value.
		return PreferenceStore.getFloat(LawApplication.getAppContext(), "AIFaceDistance", 0.3f);
	}

	public void setAiFaceDistance(float aiFaceDistance) {
		PreferenceStore.putFloat(LawApplication.getAppContext(), "AIFaceDistance", aiFaceDistance);
	}

	public int getEffectiveVolumeThreshold() {
		// Falls back to 50 when unset. volumeMonitorThreshold below leaves its fallback to
		// PreferenceStore instead.
		return PreferenceStore.getInt(LawApplication.getAppContext(), "effectiveVolumeThreshold", 50);
	}

	public void setEffectiveVolumeThreshold(int effectiveVolumeThreshold) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "effectiveVolumeThreshold", effectiveVolumeThreshold);
	}

	public int getVolumeMonitorThreshold() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "volumeMonitorThreshold");
	}

	public void setVolumeMonitorThreshold(int volumeMonitorThreshold) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "volumeMonitorThreshold", volumeMonitorThreshold);
	}

	public int getEvaluateOptimizeDisabled() {
		return PreferenceStore.getInt(LawApplication.getAppContext(), "evaluateOptimizeDisabled");
	}

	public void setEvaluateOptimizeDisabled(int evaluateOptimizeDisabled) {
		PreferenceStore.putInt(LawApplication.getAppContext(), "evaluateOptimizeDisabled", evaluateOptimizeDisabled);
	}
}
