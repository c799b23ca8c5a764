/*
 * Holds two independent configuration parts. The first is one DiamondMallConfig with separate
 * phone-platform display and picture strings. The second is a list of name and jump URL entries.
 */
package com.calmevex.stu.bean;

import java.util.List;

public class FixedConfigBean {

    public DiamondMallConfig diamondMallConfig;
    /**
     * Null until it is assigned, so readers must handle both null and empty.
     */
    public List<HomeFixedConfig> homeFixedConfig;

    public static class DiamondMallConfig {
        public String iphoneDisplay;
        public String androidDisplay;
        public String androidPic;
        public String iphonePic;
    }

    public static class HomeFixedConfig {
        public String name;
        public String jumpUrl;
    }
}
