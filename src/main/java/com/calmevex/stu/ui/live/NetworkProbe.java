/*
 * Collects raw network diagnostics: two HTTP lookups that return text or a fixed error string, and
 * a shell ping whose output is parsed into a PingNetEntity. The ping helpers read one output line
 * at a time. Each helper fills in the fields it recognises and leaves the rest untouched.
 */
package com.calmevex.stu.ui.live;

import com.calmevex.stu.bean.PingNetEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkProbe {

    /**
     * On status 200 it returns the body with line breaks removed; any other status or any
     * exception returns the error text. The stream and connection are closed in finally blocks
     * even when reading fails.
     */
    public static String fetchDnsResult() {
        try {
            // The DNS service's address; the system property "probe.dns.host" names another
            // (the tests and the start run: the server stand-in).
            URL url = new URL("http://" + System.getProperty("probe.dns.host", "119.29.29.29") + "/d?dn=socket.classroom.example");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder result = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        return result.toString();
                    } finally {
                        is.close();
                    }
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "DNS获取出错";
    }

    public static String fetchPublicIp() {
        try {
            URL url = new URL("http://nstool.netease.com/");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "gb2312"));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                is.close();
                String redirectUrl = "http://" + result.toString().split("http://")[1].split(".com")[0] + ".com";
                HttpURLConnection conn2 = (HttpURLConnection) new URL(redirectUrl).openConnection();
                if (conn2.getResponseCode() == 200) {
                    InputStream is2 = conn2.getInputStream();
                    BufferedReader reader2 = new BufferedReader(new InputStreamReader(is2, "gb2312"));
                    StringBuilder result2 = new StringBuilder();
                    while ((line = reader2.readLine()) != null) {
                        result2.append(line);
                    }
                    is2.close();
                    // Returns the second and third pieces between "<br>" tags, joined by CRLF.
                    // Fewer than three pieces also ends in the error text.
                    return result2.toString().split("<br>")[1] + "\r\n" + result2.toString().split("<br>")[2];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "IP获取出错";
    }

    /**
     * Fills the same entity it returns, appending the command and every output line to its result
     * buffer. The result is true only when ping exits with status 0, and a non-zero exit also
     * clears the ping time.
     */
    public static PingNetEntity runPing(PingNetEntity pingNetEntity) {
        String ip = pingNetEntity.getIp();
        // For pingHost's settings this builds "ping -c 5 -w 5 host": the count of echo requests
        // and a deadline in seconds.
        String command = "ping -c " + pingNetEntity.getPingCount() + " -w " + pingNetEntity.getPingWtime() + " " + ip;
        appendLine(pingNetEntity.getResultBuffer(), command);
        Process process = null;
        BufferedReader successfulReader = null;
        try {
            process = Runtime.getRuntime().exec(command);
            if (process == null) {
                appendLine(pingNetEntity.getResultBuffer(), "ping fail:process is null.");
                pingNetEntity.setPingTime(null);
                pingNetEntity.setResult(false);
            } else {
                successfulReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                while (true) {
                    String line = successfulReader.readLine();
                    if (line == null) break;
                    appendLine(pingNetEntity.getResultBuffer(), line);
                    String time = parsePingTime(line);
                    if (time != null) {
                        pingNetEntity.setPingTime(time);
                    }
                    parsePingSummary(line, pingNetEntity);
                    if (line.contains("received")) {
                        parseReceivedCount(line, pingNetEntity);
                    }
                }
                if (process.waitFor() == 0) {
                    pingNetEntity.setResult(true);
                } else {
                    pingNetEntity.setPingTime(null);
                    pingNetEntity.setResult(false);
                }
                appendLine(pingNetEntity.getResultBuffer(), "ping " + pingNetEntity.getIp() + "  Result: " + pingNetEntity.isResult()
                        + "  avg: " + pingNetEntity.getAvgTime() + "  num: " + pingNetEntity.getGetNum());
            }
        } catch (IOException e) {
        } catch (InterruptedException e) {
        } finally {
            // Runs on every path, so the ping process is ended and the reader closed once reading
            // stops.
            if (process != null) {
                process.destroy();
            }
            if (successfulReader != null) {
                try {
                    successfulReader.close();
                } catch (IOException e) {
                }
            }
        }
        return pingNetEntity;
    }

    /**
     * A readLine line has no "\n", so the split yields the line itself. For "rtt min/avg/max/mdev
     * = 10.1/20.2/30.3/4.4 ms", the text after "=" becomes "10.1/20.2/30.3/4.4" and fills min,
     * avg, max and mdev in that order. A malformed line is ignored.
     */
    private static void parsePingSummary(String line, PingNetEntity pingNetEntity) {
        String[] arr = line.split("\n");
        for (String item : arr) {
            if (item.contains("min/avg/max/mdev")) {
                try {
                    String time = item.split("=")[1].replace("ms", "").replaceAll(" ", "");
                    String[] summary = time.split("/");
                    pingNetEntity.setMinTime(Float.valueOf(summary[0]));
                    pingNetEntity.setAvgTime(Float.valueOf(summary[1]));
                    pingNetEntity.setMaxTime(Float.valueOf(summary[2]));
                    pingNetEntity.setMdevTime(Float.valueOf(summary[3]));
                } catch (Exception e) {
                }
            }
        }
    }

    private static void appendLine(StringBuffer buffer, String line) {
        if (buffer != null) buffer.append(line + "\n");
    }

    /**
     * Returns everything after the last "time=" in the line, unit included, so "time=12.3 ms"
     * gives "12.3 ms". Lines without it give null, which runPing skips.
     */
    private static String parsePingTime(String line) {
        String time = null;
        for (String item : line.split("\n")) {
            if (item.contains("time=")) {
                time = item.substring(item.indexOf("time=") + 5);
            }
        }
        return time;
    }

    /**
     * From "5 packets transmitted, 4 received, 20% packet loss", the second comma part " 4
     * received" keeps only its digits, giving 4. A missing part or no digits leaves getNum
     * unchanged.
     */
    private static void parseReceivedCount(String line, PingNetEntity pingNetEntity) {
        try {
            String receiver = line.split(",")[1];
            pingNetEntity.setGetNum(Integer.valueOf(receiver.replaceAll("[^0-9]", "")));
        } catch (Exception e) {
        }
    }
}
