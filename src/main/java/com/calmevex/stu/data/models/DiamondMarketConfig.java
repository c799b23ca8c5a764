/*
 * A link, plus per-platform picture URLs and display flags, for a market entry.
 */
package com.calmevex.stu.data.models;

public class DiamondMarketConfig {
    public String url;
    public String iphonePic;
    public String androidPic;
    public int iphoneDisplay;
    public int andriodDisplay;
}
