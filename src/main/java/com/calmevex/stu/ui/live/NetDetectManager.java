/*
 * Runs a one-off network and microphone check on a background thread and reports two grades, each
 * 1 to 3, to a listener. A caller sets a NetDetectSource for media-quality samples and a
 * NetDetectListener, then calls startDetect. The worker pings four service hosts through
 * NetworkProbe, reads the sample lists, builds a full text log and a shorter summary, and sends
 * the summary through LogReporter. The detecting flag, shared with isDetecting, keeps a second run
 * from starting while one is active.
 */
package com.calmevex.stu.ui.live;

import app.config.AppSettings;
import com.calmevex.stu.bean.PingNetEntity;
import com.calmevex.stu.util.DeviceUtils2;
import com.calmevex.stu.util.LineUrlSwitcher;
import com.calmevex.stu.util.LogReporter;

import app.core.common.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NetDetectManager {

    public interface NetDetectSource {
        ArrayList<Integer> getVolumeSamples();
        ArrayList<Integer> getDownlinkSamples();
        int getHeartbeatInterval();
        ArrayList<Integer> getUplinkSamples();
    }

    public interface NetDetectListener {
        void onDetectResult(int networkGrade, int audioGrade);
        void onStart();
    }

    /**
     * Lazily created by getInstance, whose synchronized method makes concurrent first callers
     * share one object.
     */
    private static NetDetectManager instance;
    private NetDetectSource dataSource;
    private NetDetectListener listener;
    /**
     * Volatile so isDetecting on another thread sees the worker's updates. It is set under the
     * instance lock and cleared at the end of a run or in the catch.
     */
    private volatile boolean detecting = false;

    public static synchronized NetDetectManager getInstance() {
        if (instance == null) {
            instance = new NetDetectManager();
        }
        return instance;
    }

    public void setListener(NetDetectListener listener) {
        this.listener = listener;
    }

    /**
     * Returns at once because all the work runs on a new thread, so onStart and onDetectResult
     * arrive off the calling thread. enterRoomTime and channelId are only forwarded to LogReporter
     * with the summary.
     */
    public void startDetect(long enterRoomTime, String channelId) {
        new Thread(() -> {
        // Test and set happen together under the lock, so two quick calls cannot both pass; the
        // second logs a message and its thread ends.
        synchronized (NetDetectManager.this) {
        if (detecting) {
            Logger.log("----------->NetDetectManager进行中<-----------");
            return;
        }
        detecting = true;
        }
        if (listener != null) {
            listener.onStart();
        }
            try {
                Logger.log("----------->NetDetectManager开始<-----------");
                StringBuffer all = new StringBuffer();
                all.append("日志时间：" + formatLogTime() + "\n");
                all.append("用户ID：" + AppSettings.getInstance().getStuId() + "\n");
                all.append("------------------------------------------------------------------------------------\n");
                StringBuffer simple = new StringBuffer();
                all.append(NetworkProbe.fetchPublicIp() + "\n");
                simple.append(NetworkProbe.fetchPublicIp() + "\n");
                all.append(NetworkProbe.fetchDnsResult() + "\n");
                simple.append(NetworkProbe.fetchDnsResult() + "\n");
                // Each host name goes through LineUrlSwitcher.switchLineUrl before pinging, and
                // pingHost returns its grade label. The four labels decide the network grade
                // below.
                String strApi = pingHost(all, simple, LineUrlSwitcher.switchLineUrl("api.onlineschool.example", false));
                String strOss = pingHost(all, simple, LineUrlSwitcher.switchLineUrl("oss.onlineschool.example", false));
                String strKj = pingHost(all, simple, LineUrlSwitcher.switchLineUrl("kj.onlineschool.example", false));
                String strSocket = pingHost(all, simple, LineUrlSwitcher.switchLineUrl("socket.onlineschool.example", false));

                String deviceInfo = DeviceUtils2.getDeviceInfo();
                all.append(deviceInfo.replaceAll(",", "\n") + "\n");

                // 声网采集
                // 上行
                float neteaseUpValue = 0;
                // 下行
                float neteaseDowmValue = 0;
                // 心跳间隔
                int neteaseHeartbeatValue = 0;
                // With no data source, the upload value stays 0 and the volume lines are skipped,
                // so the audio grade comes out as 1.
                if(dataSource != null) {
                    ArrayList<Integer> UplinkList = dataSource.getUplinkSamples();
                    ArrayList<Integer> DownlinkList = dataSource.getDownlinkSamples();
                    int up = 0;
                    int down = 0;
                    for (int i = 0; i < UplinkList.size(); i++) {
                        up += UplinkList.get(i);
                    }
                    for (int i = 0; i < DownlinkList.size(); i++) {
                        down += DownlinkList.get(i);
                    }
                    // Integer division happens before the value is stored as a float. For example,
                    // samples 2, 3, 3 give 8 / 3 = 2. An empty sample list leaves the value at 0.
                    neteaseUpValue = UplinkList.isEmpty() ? 0 : up / UplinkList.size();
                    neteaseDowmValue = DownlinkList.isEmpty() ? 0 : down / DownlinkList.size();
                    all.append("声网上行质量平均值：" + (neteaseUpValue / 1F) + "\n");
                    all.append("声网下行质量平均值：" + (neteaseDowmValue / 1F) + "\n");
                    simple.append("声网上行质量平均值：" + (neteaseUpValue / 1F) + "\n");
                    simple.append("声网下行质量平均值：" + (neteaseDowmValue / 1F) + "\n");
                    // 获取上行、下行中较大的值
                    if (neteaseUpValue < neteaseDowmValue) {
                        neteaseUpValue = neteaseDowmValue;
                    }
                    neteaseHeartbeatValue = dataSource.getHeartbeatInterval();
                    all.append("最近一次心跳间隔:" + neteaseHeartbeatValue + "毫秒\n");
                    simple.append("最近一次心跳间隔:" + neteaseHeartbeatValue + "毫秒\n");

                    StringBuilder logSb = new StringBuilder();
                    // More than two volume samples count as a microphone success in the summary,
                    // and two or fewer count as a failure. A null list writes neither line, and
                    // both branches list the samples separated by spaces.
                    if (dataSource.getVolumeSamples() != null) {
                        if (dataSource.getVolumeSamples().size() > 2) {
                            for (int j = 0; j < dataSource.getVolumeSamples().size(); j++) {
                                logSb.append(dataSource.getVolumeSamples().get(j) + " ");
                            }
                            all.append("声网音量反馈不同值抽样:" + logSb.toString() + "\n");

                            simple.append("麦克风检测:成功（获取到不同音量反馈" + logSb.toString() + "）\n");
                        } else {
                            for (int j = 0; j < dataSource.getVolumeSamples().size(); j++) {
                                logSb.append(dataSource.getVolumeSamples().get(j) + " ");
                            }
                            all.append("声网音量反馈不同值抽样:" + logSb.toString() + "\n");

                            simple.append("麦克风检测:失败（未获取到不同音量反馈" + logSb.toString() + "）\n");
                        }
                    }
                }

                int netSucc = 0;
                int soundSucc = 0;

                // The worst host wins: any 差 gives 3, otherwise any 良 gives 2, and only four 优
                // labels give 1, matching qualityLabel.
                if ((strApi + strOss + strKj + strSocket).contains("差")) {
                    netSucc = 3;
                } else if ((strApi + strOss + strKj + strSocket).contains("良")) {
                    netSucc = 2;
                } else {
                    netSucc = 1;
                }

                // The averages are whole numbers after integer division, so 4 or more gives 3,
                // exactly 3 gives 2, and anything below 3 gives 1.
                if (neteaseUpValue >= 4) {
                    soundSucc = 3;
                } else if (neteaseUpValue == 3) {
                    soundSucc = 2;
                } else {
                    soundSucc = 1;
                }

                // Sends the summary buffer with codes 9 and 0, the room entry time and the channel
                // id before the listener hears the grades.
                LogReporter.reportError(9,0,"教室：" + simple.toString(), enterRoomTime, channelId);
                if (listener != null) {
                    listener.onDetectResult(netSucc, soundSucc);
                }
                detecting = false;
                Logger.log("----------->NetDetectManager结束<-----------");
            } catch (Exception e) {
                detecting = false;
                e.printStackTrace();
                Logger.log("----------->NetDetectManager出错<-----------");
            }
        }).start();
    }

    public void setDataSource(NetDetectSource source) {
        this.dataSource = source;
    }

    /**
     * Formats the current moment in the fixed GMT+08:00 zone using the default locale.
     */
    private String formatLogTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:SSSS", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Pings api five times with a five-second deadline. The raw ping output goes to all, and a
     * readable block goes to simple.
     */
    private String pingHost(StringBuffer all, StringBuffer simple, String api) {
        PingNetEntity pingNetEntity = new PingNetEntity(api, 5, 5, new StringBuffer());
        NetworkProbe.runPing(pingNetEntity);
        all.append(pingNetEntity.getResultBuffer().toString() + "\n");
        String netLv = "差";
        // Returns 差 unless all five replies arrived and avg plus mdev is at most 100; above 50
        // gives 良, otherwise 优. For example, avg 40 and mdev 15 sum to 55, giving 良, while four
        // replies give 差 whatever the times.
        if (pingNetEntity.getGetNum() == 5 && !((pingNetEntity.getAvgTime() + pingNetEntity.getMdevTime()) > 100)) {
            if ((pingNetEntity.getAvgTime() + pingNetEntity.getMdevTime()) > 50) {
                netLv = "良";
            } else {
                netLv = "优";
            }
        }
        simple.append("ping " + api + "\n");
        simple.append("结果：" + pingNetEntity.isResult() + " 网络质量：" + netLv + "\n");
        // Timing lines are added only when NetworkProbe recorded a successful result, meaning ping
        // exited with status 0.
        if (pingNetEntity.isResult()) {
            simple.append("时长平均值：" + pingNetEntity.getAvgTime() + "毫秒\n");
            simple.append("时长偏移值：" + pingNetEntity.getMdevTime() + "毫秒\n");
            simple.append("最大时长值：" + pingNetEntity.getMaxTime() + "毫秒\n");
            simple.append("最短时长值：" + pingNetEntity.getMinTime() + "毫秒\n");
        }
        return netLv;
    }

    public boolean isDetecting() {
        return detecting;
    }

    /**
     * Maps 3 to 差 and 2 to 良; any other value, including 1 and 0, gives 优.
     */
    public static String qualityLabel(int grade) {
        return grade == 3 ? "差" : grade == 2 ? "良" : "优";
    }
}
