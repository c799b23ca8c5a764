/*
 * Timer task with a seven-day base period, which the constructor passes to g_2 and k() restores.
 * j() registers the task with c_2 only on its first call and sets the interval read from m_2.H.
 * Each run of a() re-arms with that interval. It then calls b_2.a().g(), sets core.g_2.F to 100
 * and calls f_2.i().j(), but only when several flags in core.g_2 hold, quietTime is false and
 * com.igexin.push.util.a.b() returns true.
 */
package com.igexin.push.g.b;

import com.igexin.push.config.m_2;
import com.igexin.push.e.b_2;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class d_2 extends g_2 {

    /**
     * 轮询间隔时间
     */
    private long a_6 = m_2.H;

    private AtomicBoolean b_4 = new AtomicBoolean(false);

    /**
     * 每7天定时一次
     */
    public d_2() {
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is one week.
        super(7L * 24L * 60L * 60L * 1000L);
        this.o = true;
    }

    private void a(long timeInterval) {
        a(timeInterval, TimeUnit.MILLISECONDS);
    }

    public static d_2 i() {
        return e_2.a;
    }

    @Override
    protected void a() {
        // The task re-arms before the condition is checked, so it keeps firing at the shorter
        // interval even when the work is skipped.
        a(a_6);
        boolean quietTime = com.igexin.push.util.a.a(System.currentTimeMillis());
        if (!com.igexin.push.core.g_2.n && com.igexin.push.core.g_2.i && com.igexin.push.core.g_2.k && !quietTime
                && com.igexin.push.util.a.b()) {
            com.igexin.b.a.c.b.a("PollingTimerTask|run = true");
            b_2.a().g();
            com.igexin.push.core.g_2.F = 100L;
            f_2.i().j();
        }
    }

    @Override
    public int b() {
        return 20160629;
    }

    public void j() {
        // The flag limits registration to the first call, and later calls only reset the interval.
        if (!b_4.get()) {
            com.igexin.b.a.b.c_2.b().a(this, false, true);
            b_4.set(true);
        }
        a(a_6);
    }

    public void k() {
        a(7L * 24L * 60L * 60L * 1000L);
    }

}
