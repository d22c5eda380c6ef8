/*
 * Registers one Koin module with one shared instance of each API interface and repository, and a
 * factory for each view model. Each get() fills a constructor argument from the definition of its
 * type.
 */
package app.koin

import app.address.CheckoutViewModel
import app.api.FollowApi
import app.api.LiveStreamApi
import app.api.UploadApi
import app.api.UserApi2
import app.live.room.LiveCreateViewModel
import app.live.room.LiveRoomViewModel
import app.live.room.LiveRoomViewModel2
import app.live.room.UserSearchViewModel
import app.live.room.PayViewModel
import app.moderation.ProfileViewModel
import app.moderation.SocialApiRepository
import net.prilevel.app.ui.me.LogUploadRepository
import net.prilevel.app.ui.me.LogUploadViewModel
import net.prilevel.app.ui.me.RechargeHistoryViewModel
import network.ApiServiceFactory
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import services.SettingsApi

/** The Koin definitions that KoinStarter loads: the services, repositories and view models the screens inject. */
object AppModules {
  val appModule = module {
    single { ApiServiceFactory.create(UserApi2::class.java) }
    single { ApiServiceFactory.create(FollowApi::class.java) }
    single { ApiServiceFactory.create(LiveStreamApi::class.java) }
    single { ApiServiceFactory.create(SettingsApi::class.java) }
    single { ApiServiceFactory.create(UploadApi::class.java) }
    // Its three get() calls are resolved by parameter type from the loaded definitions, so each of
    // those types needs a definition before the repository is first requested.
    single { SocialApiRepository(get(), get(), get()) }
    single { LogUploadRepository(get(), get()) }
    // viewModel definitions yield one instance per ViewModelStore owner, which is kept across
    // configuration changes.
    viewModel { ProfileViewModel(get()) }
    viewModel { LogUploadViewModel(get()) }
    viewModel { RechargeHistoryViewModel() }
    viewModel { PayViewModel() }
    viewModel { LiveCreateViewModel() }
    viewModel { CheckoutViewModel() }
    // The live room's state shared by the room screen and its fragments and dialogs.
    viewModel { LiveRoomViewModel() }
    viewModel { LiveRoomViewModel2() }
    viewModel { UserSearchViewModel() }
  }
}
