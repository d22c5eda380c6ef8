/*
 * Shows the vote adapter's rows in the battle detail user layout.
 */
package app.battle

import android.content.Context
import net.prilevel.app.R

internal class BattleUserAdapter(context: Context) :
    BattleVoteAdapter(context, R.layout.view_battle_detail_user)
