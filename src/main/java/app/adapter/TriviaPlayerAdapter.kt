/*
 * Binds TriviaPlayer rows with an avatar, a short display name and the @username. Join time and
 * cost time appear only when the flags passed to setPlayers ask for them. Those flags are set
 * before the list is replaced, so the rebind reads the new values.
 */
package app.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import app.util.hide
import app.util.loadImageWithPlaceholder
import app.util.show
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.entry.trivia.TriviaPlayer
import java.text.SimpleDateFormat
import java.util.Locale

class TriviaPlayerAdapter(mContext: Context) : BaseAdapter<TriviaPlayer>(mContext,
    R.layout.item_trivia_player
) {

    override fun onUpdate(helper: BaseViewHolder2, item: TriviaPlayer, position: Int) {
        val view = helper.getView<ImageView>(R.id.winner_avatar)
        view.loadImageWithPlaceholder(mContext, item.avatar_small)

        val last = item.last_name
        // Keeps only the capitalised initial of the last name, e.g. "Jo" and "doe" give "Jo D.";
        // an empty last name leaves the first name alone.
        val lastName = if (last.isEmpty()) {
            ""
        } else {
            " ${last[0].uppercaseChar()}."
        }
        helper.setText2(
            R.id.tv_item_trivia_player_name,
            item.first_name + lastName
        )

        helper.setText2(
            R.id.tv_item_trivia_player_username,
            "@" + item.username
        )
        // Both views are fetched as nullable, so a layout without them skips that part.
        val timeJoin = helper.getView(R.id.tv_item_trivia_player_join_time) as TextView?
        val costTimeText = helper.getView(R.id.tv_item_trivia_player_cost_time) as TextView?
        if (timeJoin != null) {
            if (showJoinTime) {
                timeJoin.text = formatJoinTime(item.join_time)
                timeJoin.show()
            } else {
                timeJoin.hide()
            }
        }
        if (costTimeText != null) {
            if (showCostTime) {
                costTimeText.text = item.costTime
                costTimeText.show()
            } else {
                costTimeText.hide()
            }
        }
    }

    /**
     * The same millisecond time is formatted twice in the default locale, as day/month/year and as
     * 24-hour time, and both fill the at_date_time string.
     */
    private fun formatJoinTime(time: Long): String {
        val date = mContext.getString(R.string.at_date_time,
            SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(time),
            SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time)
        )
        return date
    }

    private var showJoinTime = false
    private var showCostTime = false

    fun setPlayers(players: List<TriviaPlayer>?, showCostTime:Boolean, showJoinTime:Boolean) {
        this.showCostTime = showCostTime
        this.showJoinTime = showJoinTime
        // A null list is replaced by an empty one.
        this.replaceAll(players ?: emptyList())
    }
}
