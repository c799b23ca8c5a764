package com.calmevex.stu.bean;

import java.util.ArrayList;

/**
 * 记录下 线路地址，  客户端的，回访的。WS线路的
 */

public class LineConfigBean extends BaseBean {

    /**
     * success : true
     * errorCode : null
     * message : null
     */
    public LineData data;

    public class LineData {
        /**
         * The field and its type share the lower-case name original. Java keeps type and field
         * names apart, so this compiles.
         */
        public original original;
        public ArrayList<replacement> replacement;

        public class original {
            /**
             * name : 阿里云公网
             * client :
             * api :
             * ws :
             * oss :
             * kj :
             */

            public String name;
            public String client;
            public String api;
            public String ws;
            public String oss;
            public String kj;
        }

        /**
         * id is not in the sample below but is still a field; it reads as 0 until assigned.
         */
        public class replacement {
            /**
             * type : 0
             * name : 容灾线路1
             * client :
             * api :
             * ws :
             * oss :
             * kj :
             * desc :
             */

            public int id;
            public int type;
            public String name;
            public String client;
            public String api;
            public String ws;
            public String oss;
            public String kj;
            public String desc;
        }
    }
}
