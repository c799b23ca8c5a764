/*
 * Network diagnostics. fetchPublicIp makes two HTTP requests: the first page's body holds the
 * address of a second page, and three <br>-separated parts of that second page are returned. ping
 * runs the system ping command through Runtime.exec with count, deadline and host from a
 * PingNetEntity. It logs each output line into the entity's result buffer and parses those lines
 * to fill the reply time, the min/avg/max/mdev statistics, the received count and the success
 * flag. The same entity goes in and comes back.
 */
package com.calmevex.stu.util;

import com.calmevex.stu.bean.PingNetEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PingHelper {

    // 查询本机外网IP信息
    public static String fetchPublicIp() {
        // This error text stays the return value when either response is not HTTP 200 or any step
        // throws.
        String ret = "IP获取出错";
        HttpURLConnection httpConnection = null;
        HttpURLConnection localInfoConnection = null;
        InputStream inStream = null;
        InputStream inputStream = null;
        try {
            URL infoUrl = new URL("http://nstool.netease.com/");
            httpConnection = (HttpURLConnection) infoUrl.openConnection();
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
                // Both pages are read as GB2312 text, and line breaks are dropped as the lines are
                // concatenated.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "gb2312"));
                StringBuilder strber = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    strber.append(line);
                }
                inStream.close();
                // 从返回的页面中提取出查询地址
                String urlStr = "http://" + strber.toString().split("http://")[1].split(".com")[0] + ".com";
                URL localInfoUrl = new URL(urlStr);
                localInfoConnection = (HttpURLConnection) localInfoUrl.openConnection();
                int localInfoResponseCode = localInfoConnection.getResponseCode();
                if (localInfoResponseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = localInfoConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "gb2312"));
                    StringBuilder localInfo = new StringBuilder();
                    String localInfoLine;
                    while ((localInfoLine = bufferedReader.readLine()) != null) {
                        localInfo.append(localInfoLine);
                    }
                    inputStream.close();
                    // Elements 1 to 3 of the <br> split are joined with CRLF, skipping the text
                    // before the first <br>. A page with fewer than three <br> throws into the
                    // catch.
                    ret = localInfo.toString().split("<br>")[1] + "\r\n" + localInfo.toString().split("<br>")[2] + "\r\n" + localInfo.toString().split("<br>")[3];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing a stream already closed in the try is harmless. Each connection that was
            // opened is disconnected whether or not its read finished.
            closeQuietly(inStream);
            closeQuietly(inputStream);
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (localInfoConnection != null) {
                localInfoConnection.disconnect();
            }
        }
        return ret;
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) return;
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    /**
     * 解析min/avg/max/mdev信息
     */
    private static void parsePingStats(String pingStr, PingNetEntity pingEntity) {
        // Expects a summary such as rtt min/avg/max/mdev = 1.1/2.2/3.3/0.4 ms. The part after =
        // loses ms and spaces, then splits on / into four floats. A parse failure partway through
        // leaves the fields set so far and stops.
        String[] strs = pingStr.split("\n");
        for (String r : strs) {
            if (r.contains("min/avg/max/mdev")) {
                try {
                    String ps = r.split("=")[1].replace("ms", "").replaceAll(" ", "");
                    String[] rs = ps.split("/");
                    pingEntity.setMinTime(Float.valueOf(rs[0]));
                    pingEntity.setAvgTime(Float.valueOf(rs[1]));
                    pingEntity.setMaxTime(Float.valueOf(rs[2]));
                    pingEntity.setMdevTime(Float.valueOf(rs[3]));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 执行Ping操作
     *
     * @param pingEntity 输入对象
     * @return 输出对象
     */
    public static PingNetEntity ping(PingNetEntity pingEntity) {
        Process process = null;
        BufferedReader successReader = null;
        // -c sets the number of echo requests and -w the overall deadline in seconds. exec splits
        // this string on whitespace, so count, deadline and host must not contain spaces.
        String command = "ping -c " + pingEntity.getPingCount() + " -w " + pingEntity.getPingWtime() + " " + pingEntity.getIp();
        appendLine(pingEntity.getResultBuffer(), command);
        try {
            process = Runtime.getRuntime().exec(command);
            if (process == null) {
                appendLine(pingEntity.getResultBuffer(), "ping fail:process is null.");
                pingEntity.setPingTime(null);
                pingEntity.setResult(false);
                return pingEntity;
            }
            successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = successReader.readLine()) != null) {
                appendLine(pingEntity.getResultBuffer(), line);
                // A reply line ending in time=12.3 ms stores "12.3 ms". Each later reply
                // overwrites it, so the last reply wins.
                String ms = parseTime(line);
                if (ms != null) {
                    pingEntity.setPingTime(ms);
                }
                // 解析min/avg/max/mdev
                parsePingStats(line, pingEntity);
                // A summary such as 4 packets transmitted, 3 received, 25% packet loss yields 3
                // from its second comma field.
                if (line.contains("received")) {
                    parseReceivedCount(line, pingEntity);
                }
            }
            // waitFor runs after the output is fully read. Any non-zero status clears pingTime,
            // while the parsed statistics and received count keep their values.
            int status = process.waitFor();
            if (status == 0) {
                pingEntity.setResult(true);
            } else {
                pingEntity.setPingTime(null);
                pingEntity.setResult(false);
            }
            appendLine(pingEntity.getResultBuffer(), "ping " + pingEntity.getIp()
                    + "  Result: " + pingEntity.isResult()
                    + "  avg: " + pingEntity.getAvgTime()
                    + "  num: " + pingEntity.getGetNum());
        } catch (IOException e) {
            e.printStackTrace();
            appendLine(pingEntity.getResultBuffer(), "ping fail:" + e.getMessage());
            pingEntity.setPingTime(null);
            pingEntity.setResult(false);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            appendLine(pingEntity.getResultBuffer(), "ping fail:interrupted.");
            pingEntity.setPingTime(null);
            pingEntity.setResult(false);
        } finally {
            // destroy also ends a process still running when an exception cut the read short.
            if (process != null) {
                process.destroy();
            }
            try {
                if (successReader != null) {
                    successReader.close();
                }
            } catch (IOException e) {
            }
        }
        return pingEntity;
    }

    /**
     * A null buffer means no log is kept; every entry ends with a newline.
     */
    private static void appendLine(StringBuffer sb, String line) {
        if (sb == null) return;
        sb.append(line + "\n");
    }

    /**
     * 解析ms信息
     */
    private static String parseTime(String line) {
        // Called with a single line, so the split normally gives one element, and the text after
        // time= runs to the end of that line.
        String[] split = line.split("\n");
        String pingTime = null;
        for (String trim : split) {
            if (trim.contains("time=")) {
                int index = trim.indexOf("time=");
                pingTime = trim.substring(index + "time=".length());
            }
        }
        return pingTime;
    }

    /**
     * 解析ping成功次数
     */
    private static void parseReceivedCount(String line, PingNetEntity ping) {
        // Non-digits are stripped, so " 3 received" becomes 3. A line without a second comma
        // field, or with no digits in it, leaves getNum unchanged.
        try {
            String get = line.split(",")[1];
            ping.setGetNum(Integer.valueOf(get.replaceAll("[^0-9]", "")));
        } catch (Exception e) {
        }
    }
}
