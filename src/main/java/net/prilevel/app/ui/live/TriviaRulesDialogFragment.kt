package net.prilevel.app.ui.live

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.common.ScreenUtils
import net.prilevel.app.R

/**
 * The rules of the trivia game, opened from the player count in a trivia live, with a line that
 * tells the viewer where they stand: status 10 is the host, 1 a player still in the game, 2 a
 * player who is out, and anything else someone who only watches.
 */
class TriviaRulesDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(status: Int): TriviaRulesDialogFragment {
            return TriviaRulesDialogFragment().apply {
                arguments = Bundle().apply { putInt("status", status) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogPage)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_trivia_rules, container, false)

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            attributes = attributes.apply {
                width = ScreenUtils.getScreenWidth(context)
                dimAmount = 0f
            }
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.trivia_rules_status).setText(
            when (arguments?.getInt("status", -1)) {
                10 -> R.string.trivia_rules_status_host
                1 -> R.string.trivia_rules_status_player
                2 -> R.string.trivia_rules_status_out
                else -> R.string.trivia_rules_status_watching
            }
        )
        view.findViewById<View>(R.id.trivia_rules_close).setOnClickListener { dismiss() }
    }
}
