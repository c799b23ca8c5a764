/*
 * Plain value object for one network quality record; it does not extend BaseBean. Its only
 * constructor copies every parameter into the public field of the same name.
 */
package com.calmevex.stu.bean;

/**
 * 功能：网络质量埋点
 */
public class NetworkQualityBean {

    public String timestamp;
    public int upload;          //上传网速
    public int download;        //下载网速
    public long classSchId;
    public String appVersion;
    public int device;
    public String osVersion;
    public int network;
    public int type;
    public String ip;
    public long stuId;

    /**
     * Several int parameters sit side by side (upload and download, network and type), so swapped
     * arguments still compile; keep call sites in this exact order.
     */
    public NetworkQualityBean(String timestamp, int upload, int download, long classSchId, String appVersion, int device, String osVersion, int network, int type, String ip, long stuId) {
        this.timestamp = timestamp;
        this.upload = upload;
        this.download = download;
        this.classSchId = classSchId;
        this.appVersion = appVersion;
        this.device = device;
        this.osVersion = osVersion;
        this.network = network;
        this.type = type;
        this.ip = ip;
        this.stuId = stuId;
    }
}
