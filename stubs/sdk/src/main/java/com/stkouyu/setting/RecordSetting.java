package com.stkouyu.setting;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the stkouyu speech SDK's RecordSetting: what one evaluation is of (core type and
 * reference text) and how it runs. The stand-in reads the core type, the reference text,
 * whether to echo them in the result and where to leave the recording; the rest is kept.
 */
public class RecordSetting {

    private final String coreType;
    private final String refText;
    private String coreProvideType = "cloud";
    private List<String> errIds = new ArrayList<>();
    private boolean autoRetry;
    private int agegroup;
    private String audioType = "wav";
    private String recordFilePath;
    private String recordName;
    private boolean needRequestParamsInResult;

    public RecordSetting(String coreType, String refText) {
        this.coreType = coreType;
        this.refText = refText;
    }

    public String getCoreType() {
        return coreType;
    }

    public String getRefText() {
        return refText;
    }

    public String getCoreProvideType() {
        return coreProvideType;
    }

    public void setCoreProvideType(String coreProvideType) {
        this.coreProvideType = coreProvideType;
    }

    public void setErrIds(List<String> errIds) {
        this.errIds = errIds;
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public void setAgegroup(int agegroup) {
        this.agegroup = agegroup;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    /** Where the recording is left: the record file path and name set, else null. */
    public String getRecordFile() {
        return recordFilePath == null || recordName == null ? null : recordFilePath + "/" + recordName;
    }

    public boolean isNeedRequestParamsInResult() {
        return needRequestParamsInResult;
    }

    public void setNeedRequestParamsInResult(boolean need) {
        needRequestParamsInResult = need;
    }
}
