/*
 * Wraps a speech evaluation engine behind one global object. It initializes the engine on a
 * background task, starts recordings with fixed settings, and forwards engine events to a single
 * record callback and a single init callback. The initialized flag gates feeding audio and
 * starting recordings; only the init listener sets it, and reset clears it. A start call made
 * before initialization begins init and returns without recording. Later callbacks replace earlier
 * ones. reset clears the listeners, callbacks and flag before destroying the engine, so init must
 * run again afterwards.
 */
package f.k.app.speech

import com.stkouyu.listener.OnInitEngineListener
import com.stkouyu.listener.OnRecordListener
import com.stkouyu.setting.EngineSetting
import com.stkouyu.setting.RecordSetting
import f.k.app.AppContext
import foundation.kit.common.task.TaskExecutor
import org.json.JSONObject

object SpeechManager {
    private var initialized = false
    private var appKey: String? = null
    private var appSecret: String? = null
    private var initListener: OnInitEngineListener? = null
    private var recordListener: OnRecordListener? = null
    private var recordCallback: RecordCallback? = null
    private var initCallback: InitCallback? = null

    private class RecordListener : OnRecordListener {

        override fun onRecordStart() {

        }

        override fun onRecording(volume: Int, pass_time: Int) {
            // The engine's pass_time is multiplied by ten before it reaches the callback as
            // duration.
            recordCallback?.onRecording(volume,pass_time * 10)
        }

        override fun onRecordEnd(s: String) {
            // The error id is parsed only when the result text mentions it. On a matching id,
            // onRetry fires before onRecordEnd, and the result is delivered either way.
            if(s.contains("errId")){
                try {
                    val jsonObject = JSONObject(s)
                    val errId = jsonObject.optInt("errId",0)
                    if(errId == 20014){
                        recordCallback?.onRetry()
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            recordCallback?.onRecordEnd(s)
        }
    }

    private class InitListener : OnInitEngineListener {
        override fun onStartInitEngine() {
            initialized = false
        }
        override fun onInitEngineSuccess() {
            initialized = true
            initCallback?.onInitSuccess()
        }
        override fun onInitEngineFailed() {
            initialized = false
            initCallback?.onInitFailed()
        }
    }

    private fun initEngine() {
        // A call after success does nothing. While an init is still running the flag is false, so
        // a second call queues another init task.
        if (initialized) return
        // Listeners are created lazily, so they come back after reset.
        if (initListener == null) initListener = InitListener()
        if (recordListener == null) recordListener = RecordListener()
        TaskExecutor.getInstance().execute(EngineInitTask)
    }

    private object EngineInitTask : Runnable{
        override fun run() {
            val instance = EngineSetting.getInstance(AppContext.application)
            val setting = instance.setNeedUpdateOnlineProvision(true)
            setting.setUseOnlineProvision(true)
            instance.engineType="multi"
            instance.setVADEnabled(true)
            // Registered before initEngine, so the outcome updates initialized and reaches
            // initCallback.
            instance.setOnInitEngineListener(initListener)
            instance.setServerAddress("ws://api.stkouyu.com:8080")
            // Uses whichever key and secret init or initWithCallback stored last, as of the moment
            // the task runs.
            MySkEgnManager.getInstance(AppContext.application).initEngine(appKey, appSecret,"", instance)
        }
    }


    interface InitCallback {
        fun onInitSuccess()
        fun onInitFailed()
    }

    interface RecordCallback {
        fun onRetry()
        fun onRecording(volume: Int, duration: Int)
        fun onRecordEnd(result: String?)
    }

    fun init(key: String, secret: String) {
        appKey = key
        appSecret = secret
        initEngine()
    }

    fun initWithCallback(key: String, secret: String, callback: InitCallback) {
        appKey = key
        appSecret = secret
        initCallback = callback
        // If the engine is already initialized, success is reported at once instead of
        // initializing again.
        if(!initialized) {
            initEngine()
        }else{
            initCallback?.onInitSuccess()
        }
    }

    fun feedAudio(bytes: ByteArray?, len: Int) {
        // Audio that arrives before init completes is dropped.
        if (!initialized) return
        MySkEgnManager.getInstance(AppContext.application).feedAudio(bytes, len)
    }

    fun stopEngine() {
        try {
            MySkEgnManager.getInstance(AppContext.application).stop()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun getEngineStatus():Int{
        return MySkEgnManager.getInstance(AppContext.application).getStatus()
    }

    fun checkEngineState():Boolean{
        val engine = MySkEgnManager.getInstance(AppContext.application)
        engine.updateState()
        return false
    }

    fun startRecord(engineType: String, refText: String, coreType:String, filePath:String, recordFileName:String, callback: RecordCallback?): Int {
        // Returns 0 without recording when the engine is not ready, so the caller must start again
        // after init succeeds.
        if (!initialized) {
            initEngine()
            return 0
        }
        recordCallback = callback
        var setting = RecordSetting(coreType, refText)
        setting.coreProvideType = engineType
        // Only the multi provider gets the retry error ids and auto retry.
        if (engineType == "multi") {
            val errClsArr = arrayOf("20009", "20013")
            setting.setErrIds(arrayListOf(*errClsArr))
            setting.setAutoRetry(true)
        }
        setting.setAgegroup(2)
        setting.setAudioType("mp3")
        setting.setRecordFilePath(filePath)
        setting.setRecordName(recordFileName)
        setting.setNeedRequestParamsInResult(true)
        return MySkEgnManager.getInstance(AppContext.application).startRecord(setting, recordListener)
    }

    fun startSingleRecord(isOutControlRecord: Boolean, refText: String, coreType: String,callback: RecordCallback?): Int {
        // Returns -1 here, unlike the 0 returned by startRecord, when init still has to be
        // started.
        if (!initialized) {
            initEngine()
            return -1
        }
        recordCallback = callback
        return MySkEgnManager.getInstance(AppContext.application).startSingleRecord(RecordSetting(coreType,refText).run {
            this.setAgegroup(2)
            // Outside-controlled recording uses the native provider; otherwise the cloud provider
            // is used.
            this.coreProvideType = if(isOutControlRecord) "native" else "cloud"
            this.setNeedRequestParamsInResult(true)
            this
        }, recordListener)
    }

    /**
     * Unlike reset, this keeps the initialized flag and the listeners.
     */
    fun release() {
        MySkEgnManager.getInstance(AppContext.application).release()
        recordCallback = null;
        initCallback = null
    }

    fun reset(){
        initialized = false
        initListener = null;
        recordListener = null;
        recordCallback = null;
        initCallback = null
        MySkEgnManager.getInstance(AppContext.application).destroy()
    }
}
