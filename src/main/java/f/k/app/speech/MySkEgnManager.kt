package f.k.app.speech

import android.content.Context
import com.stkouyu.SkEgnManager

/** The app's one speech evaluation engine (the stkouyu SDK's SkEgnManager), made on first use. */
class MySkEgnManager private constructor(context: Context) : SkEgnManager(context) {
    companion object {
        private var instance: MySkEgnManager? = null

        @Synchronized
        fun getInstance(context: Context): MySkEgnManager =
            instance ?: MySkEgnManager(context.applicationContext).also { instance = it }
    }
}
