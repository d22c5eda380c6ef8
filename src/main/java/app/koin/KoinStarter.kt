/*
 * Starts Koin with the Android context and the single module from AppModules.appModule.
 */
package app.koin

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class KoinStarter {
  fun initKoin(context: Context) {
    startKoin {
      androidContext(context)
      modules(AppModules.appModule)
    }
  }
}
