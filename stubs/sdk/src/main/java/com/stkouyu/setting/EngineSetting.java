package com.stkouyu.setting;

import android.content.Context;

import com.stkouyu.listener.OnInitEngineListener;

/**
 * Stand-in for the stkouyu speech SDK's EngineSetting: one shared set of engine options. The
 * online provision, VAD and server address are kept but not used (no server is called); the
 * init listener is what {@link com.stkouyu.SkEgnManager#initEngine} reports to.
 */
public class EngineSetting {

    private static EngineSetting instance;

    private String engineType = "cloud";
    private boolean needUpdateOnlineProvision;
    private boolean useOnlineProvision;
    private boolean vadEnabled;
    private String serverAddress;
    private OnInitEngineListener onInitEngineListener;

    private EngineSetting() {
    }

    public static synchronized EngineSetting getInstance(Context context) {
        if (instance == null) {
            instance = new EngineSetting();
        }
        return instance;
    }

    public EngineSetting setNeedUpdateOnlineProvision(boolean needUpdate) {
        needUpdateOnlineProvision = needUpdate;
        return this;
    }

    public EngineSetting setUseOnlineProvision(boolean use) {
        useOnlineProvision = use;
        return this;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public void setVADEnabled(boolean enabled) {
        vadEnabled = enabled;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public OnInitEngineListener getOnInitEngineListener() {
        return onInitEngineListener;
    }

    public void setOnInitEngineListener(OnInitEngineListener listener) {
        onInitEngineListener = listener;
    }
}
