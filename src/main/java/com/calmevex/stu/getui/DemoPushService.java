package com.calmevex.stu.getui;

import com.igexin.sdk.PushService;

/**
 * 继承 PushService 实现个推 Service 服务
 */
public class DemoPushService extends PushService {
}
