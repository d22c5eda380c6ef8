package net.prilevel.app.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import app.util.DensityUtil

class ChatRoomRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    init {
        isVerticalFadingEdgeEnabled = true
        // The fade is 61 dp tall, converted to pixels for the screen density.
        setFadingEdgeLength(DensityUtil.dpToPx(61))
    }

    // Only the top edge fades; the bottom edge stays sharp.
    protected override fun getBottomFadingEdgeStrength(): Float {
        return 0f
    }
}
