/*
 * Stateless helpers: a log sequence counter persisted in AppSettings, a random UUID string, and a
 * conversion from cents to yuan.
 */
package com.calmevex.stu.util;

import app.config.AppSettings;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * 一些通用方法
 */

public class CommonUtils {

    /**
     * 日志序号，位数0~19
     */
    public static int nextSequence(){
        int num = AppSettings.getInstance().getLogNum();
        num++;
        // Wraps after 19: a stored 19 becomes 20 and then 0.
        num = num % 20;
        AppSettings.getInstance().setLogNum(num);
        return num;
    }


    /**
     * 获得唯一ID
     */
    public static String generateUuid(){
        return UUID.randomUUID().toString();
    }

    public static String centsToYuan(Long money){
        // The division is exact, so 1234 gives "12.34", 50 gives "0.5" and 100 gives "1".
        BigDecimal decimal = BigDecimal.valueOf(money).divide(new BigDecimal(100));
        return decimal.toString();
    }
}
