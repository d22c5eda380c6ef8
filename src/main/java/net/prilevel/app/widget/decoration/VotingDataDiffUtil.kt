/*
 * Lets a list differ match BattleUser rows by guid and redraw them only when their vote count or
 * vote percent changes.
 */
package net.prilevel.app.widget.decoration

import androidx.recyclerview.widget.DiffUtil
import net.prilevel.app.entry.paidbattle.BattleUser

class VotingDataDiffUtil : DiffUtil.ItemCallback<BattleUser>() {
    override fun areItemsTheSame(oldItem: BattleUser, newItem: BattleUser): Boolean {
        return oldItem.guid == newItem.guid
    }

    /**
     * Other BattleUser fields are ignored, so a change only there leaves the row untouched.
     */
    override fun areContentsTheSame(oldItem: BattleUser, newItem: BattleUser): Boolean {
        return oldItem.votes == newItem.votes && oldItem.votePercent == newItem.votePercent
    }

    override fun getChangePayload(oldItem: BattleUser, newItem: BattleUser): Any? {
        // fixed payload for a change in the vote values
        return 2
    }
}
