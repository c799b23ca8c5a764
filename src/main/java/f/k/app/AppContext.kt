/*
 * Stores one process-wide Application, assigned only through setApplication.
 */
package f.k.app

import android.app.Application

object AppContext {
    /**
     * Reading before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var  application: Application
        private set

    fun setApplication(application: Application, isReleaseMode:Boolean) {
        this.application = application
    }
}
