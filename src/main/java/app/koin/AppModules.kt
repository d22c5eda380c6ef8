package app.koin

import org.koin.dsl.module

/** The Koin definitions that KoinStarter loads: the services, repositories and view models the screens inject. */
object AppModules {
  val appModule = module {
  }
}
