/*
 * Lists prepare entries, each only a status code and a type code.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class PrepareDetailListBean extends BaseBean {

    public ArrayList<PrepareDetail> data;

    public class PrepareDetail {
        public int status;
        public int type;
    }
}
