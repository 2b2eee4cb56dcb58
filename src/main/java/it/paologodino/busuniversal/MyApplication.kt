package it.paologodino.busuniversal

import android.app.Application
import android.content.Context
import com.intentsoftware.addapptr.AATKit

/**
 * Keeps the single application instance for the classes that have no context of their own, and the
 * banner placement that the screens reload.
 */
class MyApplication : Application() {

    var placementId = -1

    override fun onCreate() {
        super.onCreate()
        instance = this
        // One banner placement per process; placementId is -1 until it is created here.
        placementId = AATKit.createPlacement("Banner")
    }

    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: MyApplication

        @JvmStatic
        fun get(): MyApplication = instance

        @JvmStatic
        fun applicationContext(): Context = instance
    }
}
