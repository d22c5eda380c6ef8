package app.koin

import app.live.room.LiveRoomViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The Koin definitions that KoinStarter loads: the services, repositories and view models the screens inject. */
object AppModules {
  val appModule = module {
    // The live room's state shared by the room screen and its fragments and dialogs.
    viewModel { LiveRoomViewModel() }
  }
}
