/*
 * Holds one ping run's inputs and its parsed outcome. The constructor fixes the request: host,
 * packet count, wait time and the output buffer. Setters fill in the outcome afterwards: the
 * success flag, the number of replies and the min, avg, max and mdev round-trip figures. The
 * buffer is kept by reference, so anything the caller appends to it is seen through
 * getResultBuffer. Until the setters run, result is false and every number is 0.
 */
package com.calmevex.stu.bean;

/**
 * One ping run: its input (host, packet count, deadline in seconds) and what was read from the
 * command's output. Times are in milliseconds.
 */
public class PingNetEntity {
    private String ip;
    private int pingCount;
    private int pingWtime;
    /**
     * A StringBuffer, so appends to it are synchronized across threads.
     */
    private StringBuffer resultBuffer;
    private String pingTime;
    private boolean result;
    /**
     * Replies received, out of the pingCount sent.
     */
    private int getNum;
    private float minTime;
    private float avgTime;
    private float maxTime;
    /**
     * The spread of the round-trip times, as ping reports it.
     */
    private float mdevTime;

    public PingNetEntity(String ip, int pingCount, int pingWtime, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.pingWtime = pingWtime;
        this.resultBuffer = resultBuffer;
    }

    public String getIp() {
        return ip;
    }

    public int getPingCount() {
        return pingCount;
    }

    public int getPingWtime() {
        return pingWtime;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    public void setPingTime(String pingTime) {
        this.pingTime = pingTime;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public int getGetNum() {
        return getNum;
    }

    public void setGetNum(int getNum) {
        this.getNum = getNum;
    }

    public float getMinTime() {
        return minTime;
    }

    public void setMinTime(float minTime) {
        this.minTime = minTime;
    }

    public float getAvgTime() {
        return avgTime;
    }

    public void setAvgTime(float avgTime) {
        this.avgTime = avgTime;
    }

    public float getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(float maxTime) {
        this.maxTime = maxTime;
    }

    public float getMdevTime() {
        return mdevTime;
    }

    public void setMdevTime(float mdevTime) {
        this.mdevTime = mdevTime;
    }
}
