/*
 * Runs a network diagnosis on a new background thread and uploads the findings as an error report.
 * The caller sets header, and optionally detail, then calls runDiagnosis. The thread reads both
 * fields when it gets to them, so the report uses their values at that moment. It looks up the
 * public IP, pings five service hosts in turn through PingHelper, grades each one, and sends the
 * header plus the log text through LogReporter.reportError. Each runDiagnosis call starts its own
 * thread, and any exception inside it is printed and ends that run without a report.
 */
package com.calmevex.stu.util;

import android.text.TextUtils;

import com.calmevex.stu.bean.PingNetEntity;

/**
 * 诊断工具
 */

public class NetworkDiagnoser {
    /**
     * First line of the uploaded text, also passed alone as the last argument to reportError. A
     * null header is concatenated as "null".
     */
    private String header;
    /**
     * Optional extra text, added to the log under the IP line only when non-empty.
     */
    private String detail;

    public NetworkDiagnoser() {
    }

    public void setHeader(String header) {
        this.header = header;
    }


    public void setHeaderAndDetail(String header, String detail) {
        this.header = header;
        this.detail = detail;
    }

    public void runDiagnosis() {

        Thread thread = new Thread(() -> {
            try {
                // detailBuf gathers the raw ping output and device info; logBuf is the readable
                // summary that goes into the report.
                StringBuffer detailBuf = new StringBuffer();
                StringBuffer logBuf = new StringBuffer();
                detailBuf.append(PingHelper.fetchPublicIp() + "\n");
                logBuf.append(PingHelper.fetchPublicIp() + "\n");
                if (!TextUtils.isEmpty(detail)) {
                    logBuf.append(detail + "\n");
                }
                // Each host block follows the same steps: a fresh PingNetEntity with its own
                // result buffer, then PingHelper.ping, after which the entity's fields are read.
                // The raw output goes to detailBuf, and the grade and summary lines go to logBuf.
                PingNetEntity netEntity = new PingNetEntity("api.school.example", 5, 5, new StringBuffer());
                PingHelper.ping(netEntity);
                detailBuf.append(netEntity.getResultBuffer().toString() + "\n");
                // The grade starts at 差 and improves only when getGetNum is 5 and avgTime +
                // mdevTime is at most 100. A sum over 50 gives 良, otherwise 优. Example: avg 40 and
                // mdev 15 sum to 55, giving 良, while avg 90 and mdev 20 sum to 110 and stay 差.
                String result = "差";
                if (netEntity.getGetNum() == 5 && !(netEntity.getAvgTime() + netEntity.getMdevTime() > 100)) {
                    if (netEntity.getAvgTime() + netEntity.getMdevTime() > 50) {
                        result = "良";
                    } else {
                        result = "优";
                    }
                }
                logBuf.append("ping api.school.example\n");
                // The result flag and grade are always logged; the four timing lines are logged
                // only when isResult is true.
                logBuf.append("结果：" + netEntity.isResult() + " 网络质量：" + result + "\n");
                if (netEntity.isResult()) {
                    logBuf.append("时长平均值：" + netEntity.getAvgTime() + "毫秒\n");
                    logBuf.append("时长偏移值：" + netEntity.getMdevTime() + "毫秒\n");
                    logBuf.append("最大时长值：" + netEntity.getMaxTime() + "毫秒\n");
                    logBuf.append("最短时长值：" + netEntity.getMinTime() + "毫秒\n");
                }


                // Second host, with the same steps and thresholds as the first block.
                netEntity = new PingNetEntity("oss.school.example", 5, 5, new StringBuffer());
                PingHelper.ping(netEntity);
                detailBuf.append(netEntity.getResultBuffer().toString() + "\n");
                result = "差";
                if (netEntity.getGetNum() == 5 && !(netEntity.getAvgTime() + netEntity.getMdevTime() > 100)) {
                    if (netEntity.getAvgTime() + netEntity.getMdevTime() > 50) {
                        result = "良";
                    } else {
                        result = "优";
                    }
                }
                logBuf.append("ping oss.school.example\n");
                logBuf.append("结果：" + netEntity.isResult() + " 网络质量：" + result + "\n");
                if (netEntity.isResult()) {
                    logBuf.append("时长平均值：" + netEntity.getAvgTime() + "毫秒\n");
                    logBuf.append("时长偏移值：" + netEntity.getMdevTime() + "毫秒\n");
                    logBuf.append("最大时长值：" + netEntity.getMaxTime() + "毫秒\n");
                    logBuf.append("最短时长值：" + netEntity.getMinTime() + "毫秒\n");
                }

                // Third host, same steps and thresholds.
                netEntity = new PingNetEntity("bucket.storage.example", 5, 5, new StringBuffer());
                PingHelper.ping(netEntity);
                detailBuf.append(netEntity.getResultBuffer().toString() + "\n");
                result = "差";
                if (netEntity.getGetNum() == 5 && !(netEntity.getAvgTime() + netEntity.getMdevTime() > 100)) {
                    if (netEntity.getAvgTime() + netEntity.getMdevTime() > 50) {
                        result = "良";
                    } else {
                        result = "优";
                    }
                }
                logBuf.append("ping bucket.storage.example\n");
                logBuf.append("结果：" + netEntity.isResult() + " 网络质量：" + result + "\n");
                if (netEntity.isResult()) {
                    logBuf.append("时长平均值：" + netEntity.getAvgTime() + "毫秒\n");
                    logBuf.append("时长偏移值：" + netEntity.getMdevTime() + "毫秒\n");
                    logBuf.append("最大时长值：" + netEntity.getMaxTime() + "毫秒\n");
                    logBuf.append("最短时长值：" + netEntity.getMinTime() + "毫秒\n");
                }

                // Fourth host, same steps and thresholds.
                netEntity = new PingNetEntity("kj.school.example", 5, 5, new StringBuffer());
                PingHelper.ping(netEntity);
                detailBuf.append(netEntity.getResultBuffer().toString() + "\n");
                result = "差";
                if (netEntity.getGetNum() == 5 && !(netEntity.getAvgTime() + netEntity.getMdevTime() > 100)) {
                    if (netEntity.getAvgTime() + netEntity.getMdevTime() > 50) {
                        result = "良";
                    } else {
                        result = "优";
                    }
                }
                logBuf.append("ping kj.school.example\n");
                logBuf.append("结果：" + netEntity.isResult() + " 网络质量：" + result + "\n");
                if (netEntity.isResult()) {
                    logBuf.append("时长平均值：" + netEntity.getAvgTime() + "毫秒\n");
                    logBuf.append("时长偏移值：" + netEntity.getMdevTime() + "毫秒\n");
                    logBuf.append("最大时长值：" + netEntity.getMaxTime() + "毫秒\n");
                    logBuf.append("最短时长值：" + netEntity.getMinTime() + "毫秒\n");
                }

                // Fifth host, same steps and thresholds.
                netEntity = new PingNetEntity("socket.school.example", 5, 5, new StringBuffer());
                PingHelper.ping(netEntity);
                detailBuf.append(netEntity.getResultBuffer().toString() + "\n");
                result = "差";
                if (netEntity.getGetNum() == 5 && !(netEntity.getAvgTime() + netEntity.getMdevTime() > 100)) {
                    if (netEntity.getAvgTime() + netEntity.getMdevTime() > 50) {
                        result = "良";
                    } else {
                        result = "优";
                    }
                }
                logBuf.append("ping socket.school.example\n");
                logBuf.append("结果：" + netEntity.isResult() + " 网络质量：" + result + "\n");
                if (netEntity.isResult()) {
                    logBuf.append("时长平均值：" + netEntity.getAvgTime() + "毫秒\n");
                    logBuf.append("时长偏移值：" + netEntity.getMdevTime() + "毫秒\n");
                    logBuf.append("最大时长值：" + netEntity.getMaxTime() + "毫秒\n");
                    logBuf.append("最短时长值：" + netEntity.getMinTime() + "毫秒\n");
                }
                // Device info, with commas turned into line breaks.
                detailBuf.append(DeviceUtils2.getDeviceInfo().replaceAll(",", "\n") + "\n");
                String realDetail = logBuf.toString();
                // Report type 9, with zero for the other numeric arguments. The header leads the
                // message body and is also passed on its own.
                LogReporter.reportError(9, 0, header + "\n" + realDetail, 0L, header);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Returns at once; the caller gets no signal when the diagnosis finishes or fails.
        thread.start();
    }

}
