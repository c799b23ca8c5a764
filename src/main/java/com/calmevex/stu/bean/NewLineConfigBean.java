package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * Describes a line configuration: one original entry with kj, api, oss, ws, name and client
 * strings, and a list of replacement entries that add an id, a type and a desc to the same
 * strings.
 */
public class NewLineConfigBean {

    public original original;

    public class original {
        public String kj;
        public String api;
        public String oss;
        public String ws;
        public String name;
        public String client;
    }

    public ArrayList<replacement> replacement;

    public class replacement {
        public int id;
        public int type;
        public String desc;
        public String kj;
        public String api;
        public String oss;
        public String ws;
        public String name;
        public String client;

    }
}
