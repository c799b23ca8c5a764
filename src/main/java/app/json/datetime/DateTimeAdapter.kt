package app.json.datetime

import f.g.b.a0.c_2
import f.g.b.v
import l.c.a.e_2
import l.c.a.g_2
import l.c.a.q
import l.c.a.r

class DateTimeAdapter: v<g_2>() {

    /**
     * The written form and the parsing below must match for values to round-trip.
     */
    override fun a(out: c_2, value: g_2) {
        out.a(value.b(r.f).c())
    }

    override fun a(source: f.g.b.a0.a): g_2 {
        val time = source.m()
        return g_2.a(e_2.d(time), q.e())
    }
}
