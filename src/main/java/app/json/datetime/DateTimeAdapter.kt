/*
 * Gson adapter that stores LocalDateTime as epoch milliseconds, converting through the device's
 * default time zone on both write and read.
 */
package app.json.datetime

import com.google.gson.stream.JsonWriter
import com.google.gson.TypeAdapter
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

class DateTimeAdapter: TypeAdapter<LocalDateTime>() {

    override fun write(out: JsonWriter, value: LocalDateTime) {
        out.value(value.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
    }

    override fun read(source: com.google.gson.stream.JsonReader): LocalDateTime {
        val time = source.nextLong()
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault())
    }
}
