/*
 * Arranges up to three live video streams in slots A, B and C, which take the first, second and
 * third entries of the list, and lets the user rearrange them in an edit mode. setVideos and
 * setCurrentLayout take a list, a layout type and an order of ids from outside and sort the list
 * by those ids. They apply the type's constraint changes through the changeType functions, then
 * call renderVideos, which moves each entry's TextureView into its slot. openEditMode copies the
 * committed order into tempSort and the type into tempLayoutType; the radio group, the rotate
 * button and dragging a B or C info bar upward change only those copies. On confirm, a "type-ids"
 * key goes to layoutRequestListener when the copy differs, and closeEditMode either restores or
 * commits the type.
 */
package net.prilevel.app.widget

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.card.MaterialCardView

import app.util.Loggable
import app.util.dpToPx
import app.util.hide
import app.util.logDebug
import app.util.loadSmallAvatar
import app.util.makeInvisible
import app.util.setVisibleOrGone
import app.util.show

import net.prilevel.app.R
import net.prilevel.app.entry.GroupVideoEntity

/**
 * The touch listener on the drag area consumes events without calling performClick, which is why
 * the accessibility lint check is suppressed for this class.
 */
@SuppressLint("ClickableViewAccessibility")
class LiveVideoLayout(val mContext: Context, attrs: AttributeSet?) :
    FrameLayout(mContext, attrs, 0), Loggable {

    /**
     * Committed order of entries: index 0 fills slot A, 1 slot B and 2 slot C. Only setVideos and
     * setCurrentLayout replace it; the edit controls work on tempSort instead.
     */
    private var videos: List<GroupVideoEntity> = emptyList()
    /**
     * True between openEditMode and closeEditMode, and changed only through setInEditMode. It
     * gates the drag handling, overlay visibility and several bottom margins.
     */
    private var inEditMode: Boolean = false
    // layout type: 0 full width, 1 side by side, 2 small round; default 0

    private var isHostLandscape: Boolean = false


    private var layoutType: Int = 0
    /**
     * Edit-mode copy of layoutType that the radio buttons change. It becomes layoutType only
     * through changeType*(false) or closeEditMode(false).
     */
    private var tempLayoutType: Int = 0

    /**
     * Height of the large B and C cards: the display width less 48dp, scaled by 225/328. For a
     * 1080px-wide display at density 3 that is (1080 - 144) * 225 / 328 = 642px. It is computed
     * once, from the system display metrics rather than from this view's size.
     */
    private val videoHeight: Int by lazy {
        (Resources.getSystem().displayMetrics.widthPixels - dpToPx(48)) * 225 / 328
    }

    /**
     * Receives the confirmed layout key and the close notification; when it is null, confirming
     * still closes edit mode but nothing is sent.
     */
    var layoutRequestListener: LayoutRequestListener? = null

    /**
     * Inflates the layout into this view, sizes the B and C cards to videoHeight and wires the
     * edit controls. The view starts disabled, the same state closeEditMode leaves it in, and
     * openEditMode enables it.
     */
    init {
        LayoutInflater.from(mContext).inflate(R.layout.layout_live_video, this, true)

        isEnabled = false
        findViewById<MaterialCardView>(R.id.live_video_b_container).apply {
            val layoutParam = layoutParams
            layoutParam.height = videoHeight
            layoutParams = layoutParam
        }
        findViewById<MaterialCardView>(R.id.live_video_c_container).apply {
            val layoutParam = (layoutParams as LayoutParams)
            layoutParam.height = videoHeight
            layoutParams = layoutParam
        }
        findViewById<AppCompatImageView>(R.id.live_video_rotate).setOnClickListener {
            // Rotation acts only on tempSort, so the committed order is untouched until confirm.
            rotateVideos()
        }
        findViewById<AppCompatImageView>(R.id.live_video_set_cancel).setOnClickListener {
            // Uses the default cancel = true, which resets the edit copies to the committed type
            // and renders the committed order.
            closeEditMode()
        }
        findViewById<NormalTextView>(R.id.live_video_set_confirm).setOnClickListener {
            // Joins the ids of the edited order, or of the committed one if tempSort was never
            // filled, and sends them with the type. For type 1 with ids 9, 5 and 7 the key is
            // "1-9,5,7". Nothing is sent when both the ids and the type match the committed ones.
            layoutRequestListener?.run {
                (if (tempSort.isEmpty()) videos else tempSort).joinToString(",") { it.id.toString() }
                    .apply {
                        if (this != videos.joinToString(",") { it.id.toString() } ||
                            tempLayoutType != layoutType
                        ) {
                            onRequestLayout("$tempLayoutType-$this")
                        }
                    }
            }
            // Runs whether or not a request was sent; false makes tempLayoutType the new
            // layoutType and renders tempSort.
            closeEditMode(false)
        }
        // A checked button only previews its type (temp = true), so layoutType stays as it is
        // until confirm. Setting isChecked in code also fires this listener when the checked
        // button changes.
        findViewById<RadioGroup>(R.id.live_video_types).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.live_video_type_0 -> {
                    changeType0(true)
                }
                R.id.live_video_type_a -> {
                    changeTypeA(true)
                }
                R.id.live_video_type_b -> {
                    changeTypeB(true)
                }
            }
        }
        findViewById<LinearLayout>(R.id.live_video_b_info).setOnClickListener {
            slideHostInfo(true)
        }
        // A disabled view does not fire its click listener. In edit mode, drags on these bars are
        // found by hit-testing their rectangles in the play-ground listener below.
        findViewById<LinearLayout>(R.id.live_video_c_info).isEnabled = false
        findViewById<LinearLayout>(R.id.live_video_b_info).isEnabled = false
        // In edit mode the listener consumes every event so that a drag can follow the finger;
        // outside edit mode it returns false and touches pass on. DOWN picks the bar being
        // dragged, MOVE moves its floating copy and UP drops it.
        findViewById<FrameLayout>(R.id.drag_play_ground)
            .setOnTouchListener { v, event ->
                if (inEditMode) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            parseDragMode(event)
                        }
                        MotionEvent.ACTION_MOVE -> {
                            handleDrag(event)
                        }
                        MotionEvent.ACTION_UP -> {
                            releaseDragMode()
                        }
                    }
                    true
                } else false
            }
    }

    /**
     * Which info bar is being dragged: -1 for none, 1 for B, 2 for C. The value also serves as the
     * index into tempSort of the dragged entry.
     */
    private var inDragMode = -1
    /**
     * Raw position of the DOWN event; MOVE translates the floating copy by the offset from this
     * point.
     */
    private var draggedX = -1f
    private var draggedY = -1f
    /**
     * Rectangles of the B and C info bars from getGlobalVisibleRect. They are filled on the first
     * DOWN and reset to empty by clearVideosLocation whenever the layout type changes.
     */
    private var videoInfoRectB = Rect()
    private var videoInfoRectC = Rect()

    /**
     * On a hit, hides the real bar, slides A's info bar down and shows a floating copy with the
     * dragged entry's avatar, ring and name. The copy's size and margins are taken straight from
     * the saved rect, with top-left gravity.
     */
    private fun parseDragMode(event: MotionEvent) {
        // An empty rect has width 0, so if either rect is missing both are measured again. The
        // rects are then compared with the event's rawX and rawY.
        if (videoInfoRectB.width() == 0 || videoInfoRectC.width() == 0) {
            findViewById<LinearLayout>(R.id.live_video_b_info)?.run {
                getGlobalVisibleRect(videoInfoRectB)
            }
            findViewById<LinearLayout>(R.id.live_video_c_info)?.run {
                getGlobalVisibleRect(videoInfoRectC)
            }
        }
        when {
            // B is tested first, so B wins wherever the two rects overlap.
            videoInfoRectB.contains(event.rawX.toInt(), event.rawY.toInt()) -> {
                inDragMode = 1
                findViewById<LinearLayout>(R.id.live_video_b_info).run {
                    makeInvisible()
                }
            }
            videoInfoRectC.contains(event.rawX.toInt(), event.rawY.toInt()) -> {
                inDragMode = 2
                findViewById<LinearLayout>(R.id.live_video_c_info).run {
                    makeInvisible()
                }
            }
            else -> {
                // A DOWN outside both bars leaves inDragMode at -1, so the following MOVE and UP
                // events do nothing.
                return
            }
        }
        slideHostInfo(true)
        draggedX = event.rawX
        draggedY = event.rawY
        findViewById<LinearLayout>(R.id.live_video_info_drag).apply {
            val layoutP = layoutParams as LayoutParams
            layoutP.leftMargin = (if (inDragMode == 1) videoInfoRectB else videoInfoRectC).left
            layoutP.topMargin = (if (inDragMode == 1) videoInfoRectB else videoInfoRectC).top
            layoutP.width = (if (inDragMode == 1) videoInfoRectB else videoInfoRectC).width()
            layoutP.height = (if (inDragMode == 1) videoInfoRectB else videoInfoRectC).height()
            layoutP.gravity = Gravity.START or Gravity.TOP
            layoutParams = layoutP
            // tempSort was filled by openEditMode; inDragMode 1 or 2 picks the entry currently
            // shown in slot B or C.
            tempSort[inDragMode].let { entity ->
                this@LiveVideoLayout.findViewById<ImageView>(R.id.live_video_avatar_drag).apply {
                    loadSmallAvatar(mContext, entity.avatar)
                    setBackgroundResource(getCoHostRing(entity))
                }
                this@LiveVideoLayout.findViewById<NormalTextView>(R.id.live_video_name_drag).text = entity.name
            }
            show()
        }
    }

    /**
     * Changes only the translation and leaves the margins set on DOWN alone, so the copy moves by
     * exactly the distance the finger has moved since DOWN.
     */
    private fun handleDrag(event: MotionEvent) {
        if (inDragMode < 0) return
        findViewById<LinearLayout>(R.id.live_video_info_drag).apply {
            translationX = event.rawX - draggedX
            translationY = event.rawY - draggedY
        }
    }

    /**
     * Shows the hidden bar again and slides A's info bar back. The fields are reset even when no
     * drag was active.
     */
    private fun releaseDragMode() {
        if (inDragMode > -1) {
            slideHostInfo(false)
            when (inDragMode) {
                1 -> findViewById<LinearLayout>(R.id.live_video_b_info).run {
                    show()
                }
                2 -> findViewById<LinearLayout>(R.id.live_video_c_info).run {
                    show()
                }
            }
            findViewById<LinearLayout>(R.id.live_video_info_drag).apply {
                // The dragged entry is swapped with slot A only when the copy was lifted by more
                // than 80% of videoHeight. With 642px, translationY must be below -513.6px.
                if (translationY < -videoHeight * 0.8) {
                    exchangeVideos(0, inDragMode)
                }
                translationX = 0f
                translationY = 0f
                hide()
            }
        }
        draggedX = -1f
        draggedY = -1f
        inDragMode = -1
    }

    /**
     * Swaps two positions in tempSort and renders the result, leaving videos as it is. The bounds
     * check uses the committed list's size, so an index at or beyond videos.size does nothing.
     */
    private fun exchangeVideos(source: Int, dest: Int) {
        if (source >= videos.size || dest >= videos.size) return
        val sourceVideo = tempSort[source]
        val destVideo = tempSort[dest]
        tempSort[source] = destVideo
        tempSort[dest] = sourceVideo
        renderVideos(tempSort)
    }

    /**
     * Moves the first entry to the end of tempSort. With ids 5, 7, 9, slot A then shows 7, B shows
     * 9 and C shows 5. With fewer than two entries the order is left alone.
     */
    private fun rotateVideos() {
        if (tempSort.size < 2) return
        val first = tempSort.removeAt(0)
        tempSort.add(first)
        renderVideos(tempSort)
    }

    /**
     * Puts the stream's TextureView at index 0 of the container and does nothing if it is already
     * there. Otherwise any TextureView at index 0 is taken out, and the new one is detached from
     * its old parent, because Android refuses to add a view that still has a parent. This is how
     * swapping and rotating move one stream between slots.
     */
    private fun addVideo(container: ViewGroup?, textureView: TextureView?) {
        textureView ?: return
        container?.run {
            if (this.getChildAt(0) == textureView) return
            (getChildAt(0) as? TextureView)?.run {
                removeView(this)
            }
            (textureView.parent as? ViewGroup)?.run {
                removeView(textureView)
            }
            addView(textureView, 0)
        }
    }

    /**
     * Edit copy and committed value of the full-width flag; both are true only for type 0.
     */
    private var tempUseFullWidth = true
    private var useFullWidth = true
    /**
     * Each changeType function sets the temp type and, with temp = false, also commits it to
     * layoutType. It then rewrites the slot constraints, drops the cached info rects because the
     * bars have moved, and re-anchors the rotate button. Type 0 changes only B.
     */
    private fun changeType0(temp: Boolean) {
        tempLayoutType = 0
        tempUseFullWidth = true
        if (!temp) {
            layoutType = 0
            useFullWidth = tempUseFullWidth
        }
        setVideoBTypeFullWidth()
        clearVideosLocation()

        changeRotateButtonLink(R.id.live_video_b)
    }

    private fun changeTypeA(temp: Boolean) {
        tempLayoutType = 1
        tempUseFullWidth = false
        if (!temp) {
            layoutType = 1
            useFullWidth = tempUseFullWidth
        }
        setVideoBTypeA()
        setVideoCTypeA()
        clearVideosLocation()

        changeRotateButtonLink(R.id.live_video_b)
    }

    /**
     * In the small round type C is stacked on top of B, so with three videos the rotate button is
     * anchored above C, the topmost card.
     */
    private fun changeTypeB(temp: Boolean) {
        tempLayoutType = 2
        tempUseFullWidth = false
        if (!temp) {
            layoutType = 2
            useFullWidth = tempUseFullWidth
        }
        setVideoBTypeB()
        setVideoCTypeB()
        clearVideosLocation()

        changeRotateButtonLink(if (videos.size == 3) R.id.live_video_c else R.id.live_video_b)
    }

    /**
     * Anchors the rotate button's bottom to the top of the given view. Assigning layoutParams back
     * is what makes the changed constraint take effect.
     */
    private fun changeRotateButtonLink(id: Int) {
        findViewById<ImageView>(R.id.live_video_rotate)?.apply {
            val layoutp = layoutParams as ConstraintLayout.LayoutParams
            layoutp.bottomToTop = id
            layoutParams = layoutp
        }
    }

    /**
     * Empty rects make the next DOWN measure the info bars again.
     */
    private fun clearVideosLocation() {
        videoInfoRectB = Rect()
        videoInfoRectC = Rect()
    }

    /**
     * Stretches B between A's start and end with width 0, which means match constraints, and
     * clears the end-to-start and bottom-to-top anchors that other types set. Its card gets
     * videoHeight and 8dp corners.
     */
    private fun setVideoBTypeFullWidth() {
        findViewById<FrameLayout>(R.id.live_video_b)
            ?.run {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    startToStart = R.id.live_video_a
                    endToStart = ConstraintLayout.LayoutParams.UNSET
                    bottomToTop = ConstraintLayout.LayoutParams.UNSET
                    endToEnd = R.id.live_video_a
                    width = 0
                    bottomMargin = dpToPx(14)
                    rightMargin = dpToPx(12)
                }
            }
        findViewById<MaterialCardView>(R.id.live_video_b_container)
            ?.run {
                layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                    width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    height = videoHeight
                    topMargin = 0
                    bottomMargin = 0
                }
                radius = dpToPx(8).toFloat()
            }
    }

    /**
     * With two videos B takes the half to the right of the center line. With three it takes the
     * left half and C the right half, with 7dp on the center-line side and 12dp on the outer side.
     */
    private fun setVideoBTypeA() {
        findViewById<FrameLayout>(R.id.live_video_b)
            ?.run {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    if (videos.size == 2) {
                        startToStart = R.id.live_video_center_line
                        endToStart = ConstraintLayout.LayoutParams.UNSET
                        endToEnd = R.id.live_video_a
                        width = 0
                        leftMargin = dpToPx(7)
                        bottomMargin = dpToPx(14)
                        rightMargin = dpToPx(12)
                    } else {
                        startToStart = R.id.live_video_a
                        endToStart = R.id.live_video_center_line
                        endToEnd = ConstraintLayout.LayoutParams.UNSET
                        width = 0
                        leftMargin = dpToPx(12)
                        bottomMargin = dpToPx(14)
                        rightMargin = dpToPx(7)
                    }
                }
            }
        findViewById<MaterialCardView>(R.id.live_video_b_container)
            ?.run {
                layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                    width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    height = videoHeight
                    topMargin = 0
                    bottomMargin = 0
                }
                radius = dpToPx(8).toFloat()
            }
        findViewById<LinearLayout>(R.id.live_video_b_info)?.run {
            layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = dpToPx(28)
                rightMargin = dpToPx(28)
            }
        }
    }

    /**
     * Turns B into a 100dp column at A's end that holds a 64dp card, whose 32dp radius makes it a
     * circle. The 72dp bottom margin is kept only outside edit mode.
     */
    private fun setVideoBTypeB() {
        findViewById<FrameLayout>(R.id.live_video_b)
            ?.run {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    startToStart = ConstraintLayout.LayoutParams.UNSET
                    endToStart = ConstraintLayout.LayoutParams.UNSET
                    endToEnd = R.id.live_video_a
                    width = dpToPx(100)
                    leftMargin = dpToPx(12)
                    bottomMargin = if (!inEditMode) dpToPx(72) else 0
                    rightMargin = dpToPx(12)
                }
            }
        findViewById<MaterialCardView>(R.id.live_video_b_container)
            ?.run {
                layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                    width = dpToPx(64)
                    height = dpToPx(64)
                    bottomMargin = dpToPx(24)
                    topMargin = dpToPx(6)
                }
                radius = dpToPx(32).toFloat()
            }
        findViewById<LinearLayout>(R.id.live_video_b_info)?.run {
            layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = 0
                rightMargin = 0
            }
        }

    }

    /**
     * Places C to the right of the center line and removes its anchor to B's top, which undoes
     * what setVideoCTypeB set.
     */
    private fun setVideoCTypeA() {
        findViewById<FrameLayout>(R.id.live_video_c)
            ?.run {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    startToEnd = R.id.live_video_center_line
                    width = 0
                    bottomMargin = dpToPx(14)
                    bottomToTop = ConstraintLayout.LayoutParams.UNSET
                }
            }
        findViewById<MaterialCardView>(R.id.live_video_c_container)
            ?.run {
                layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                    width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    height = videoHeight
                    topMargin = 0
                    bottomMargin = 0
                }
                radius = dpToPx(8).toFloat()
            }
        findViewById<LinearLayout>(R.id.live_video_c_info)?.run {
            layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = dpToPx(28)
                rightMargin = dpToPx(28)
            }
        }
    }

    /**
     * Stacks C directly above B as a 64dp circle in a 100dp column and drops the gap below the
     * card in edit mode.
     */
    private fun setVideoCTypeB() {
        findViewById<FrameLayout>(R.id.live_video_c)
            ?.run {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    startToEnd = ConstraintLayout.LayoutParams.UNSET
                    width = dpToPx(100)
                    bottomMargin = 0
                    bottomToTop = R.id.live_video_b
                }
            }
        findViewById<MaterialCardView>(R.id.live_video_c_container)
            ?.run {
                layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                    width = dpToPx(64)
                    height = dpToPx(64)
                    topMargin = dpToPx(6)
                    bottomMargin = if (!inEditMode) dpToPx(24) else 0
                }
                radius = dpToPx(32).toFloat()
            }
        findViewById<LinearLayout>(R.id.live_video_c_info)?.run {
            layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = 0
                rightMargin = 0
            }
        }

    }

    /**
     * Last known order of user ids. It stays empty until setVideos or setCurrentLayout supplies
     * one, or until setVideos receives a single video.
     */
    private var sortedUidList: List<Int> = emptyList()

    /**
     * Leaves edit mode. With cancel, the edit copies go back to the committed type; without it,
     * tempLayoutType becomes layoutType. The type is then applied again with temp = false and the
     * chosen order is rendered; videos itself is not changed here.
     */
    fun closeEditMode(cancel: Boolean = true) {
        layoutRequestListener?.onCloseEditMode()
        isEnabled = false
        isClickable = false
        setInEditMode(false)

        if (cancel) {
            tempLayoutType = layoutType
            tempUseFullWidth = useFullWidth
        } else {
            layoutType = tempLayoutType
        }

        when {
            // Type 0 is kept only with fewer than three videos. With three, type 0 falls back to
            // type A, and changeTypeA(false) then commits layoutType = 1.
            layoutType == 2 -> {
                changeTypeB(false)
                findViewById<RadioButton>(R.id.live_video_type_b)?.isChecked = true
            }
            layoutType == 1 -> {
                changeTypeA(false)
                findViewById<RadioButton>(R.id.live_video_type_a)?.isChecked = true
            }
            videos.size < 3 -> {
                changeType0(false)
                findViewById<RadioButton>(R.id.live_video_type_0)?.isChecked = true
            }
            videos.size == 3 -> {
                changeTypeA(false)
                findViewById<RadioButton>(R.id.live_video_type_a)?.isChecked = true
            }
        }

        // After a confirm this shows tempSort until setVideos or setCurrentLayout replaces videos
        // and renders again.
        renderVideos(if (cancel) videos else tempSort)
        findViewById<AppCompatImageView>(R.id.live_video_rotate)?.run { hide() }
        findViewById<LinearLayout>(R.id.live_video_a_info)?.run { hide() }
        findViewById<LinearLayout>(R.id.live_video_b_info)?.run { hide() }
        findViewById<LinearLayout>(R.id.live_video_c_info)?.run { hide() }
        findViewById<FrameLayout>(R.id.live_video_foot)?.run { hide() }
        // Removes the margins that openEditMode gave slot A.
        findViewById<RadiusFrameLayout>(R.id.live_video_a)?.run {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                setMargins(0, 0, 0, 0)
            }
        }
        findViewById<LinearLayout>(R.id.live_video_info_drag)?.run { hide() }
    }

    /**
     * Enables the view, shows the edit controls and the info bars (C's only with more than two
     * videos), insets slot A by 16dp at the sides and 66dp at the top, and checks the button of
     * the committed type. It ends by copying layoutType and videos into the edit state that the
     * drag, rotate and confirm handlers read.
     */
    fun openEditMode() {
        isEnabled = true
        isClickable = true
        setInEditMode(true)
        findViewById<AppCompatImageView>(R.id.live_video_rotate)?.run { show() }
        findViewById<LinearLayout>(R.id.live_video_a_info)?.run { show() }
        findViewById<LinearLayout>(R.id.live_video_b_info)?.run { show() }
        if (videos.size > 2) findViewById<LinearLayout>(R.id.live_video_c_info)?.run { show() }
        findViewById<FrameLayout>(R.id.live_video_foot)?.run { show() }
        findViewById<RadiusFrameLayout>(R.id.live_video_a)?.let { hostLayout ->
            hostLayout.layoutParams = (hostLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                setMargins(borderHorizontal, borderTop, borderHorizontal, 0)
            }
            when {
                layoutType == 2 -> {
                    findViewById<RadioButton>(R.id.live_video_type_b)?.isChecked = true
                }
                layoutType == 1 -> {
                    findViewById<RadioButton>(R.id.live_video_type_a)?.isChecked = true
                }
                videos.size == 2 -> {
                    findViewById<RadioButton>(R.id.live_video_type_0)?.isChecked = true
                }
                videos.size == 3 -> {
                    findViewById<RadioButton>(R.id.live_video_type_a)?.isChecked = true
                }
            }
        }
        // In the small round type, the gap under B and both rings are removed while editing;
        // renderVideos brings them back once edit mode is over.
        if (layoutType == 2) {
            findViewById<FrameLayout>(R.id.live_video_b)?.run {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomMargin = 0
                }
            }
            findViewById<View>(R.id.live_video_b_ring)?.run {
                hide()
            }
            findViewById<View>(R.id.live_video_c_ring)?.run {
                hide()
            }
        }
        tempLayoutType = layoutType
        tempSort = videos.toMutableList()
    }

    /**
     * Working order during edit mode. It is a separate list, so rotating and swapping leave videos
     * unchanged.
     */
    private var tempSort = mutableListOf<GroupVideoEntity>()
    private val animatorDuration = 300L
    /**
     * How far A's info bar slides down while a B or C bar is dragged.
     */
    private val hostInfoSlideDistance = dpToPx(65)
    private val borderTop = dpToPx(66)
    private val borderHorizontal = dpToPx(16)

    /**
     * Applies a type and an id order from outside. A render happens when the type changes or the
     * order differs; orders are compared as joined strings, for example "5, 7" against "7, 5". The
     * list is re-sorted only when an order was stored before this call, so the first call just
     * records sort. Nothing is drawn for an empty list.
     */
    fun setCurrentLayout(newType: Int, sort: List<Int>) {
        logDebug(msg = "============================================")
        logDebug(msg = "setCurrentLayout lastVideos = ${videos.joinToString { "${it.name}-${it.id}..${it.query_role}" }}")
        logDebug(msg = "setCurrentLayout type       = $layoutType, newType=$newType")
        logDebug(msg = "setCurrentLayout type-sort  = $layoutType .. sort=${videos.joinToString { "${it.id}" }}")
        logDebug(msg = "setCurrentLayout new sorted = ${sort.joinToString()}")

        var needRender = false
        if (newType != layoutType) {
            // useFullWidth follows the new type here, and layoutType is overwritten below on every
            // call.
            useFullWidth = newType == 0
            needRender = true
        }
        if (sortedUidList.isNotEmpty()) {
            if (videos.joinToString { "${it.id}" } != sort.joinToString()) {
                needRender = true
                videos = sortVideos(videos.toMutableList(), sort)
            }
        }
        layoutType = newType
        sortedUidList = sort

        logDebug(msg = "setCurrentLayout apply sorted = ${videos.joinToString { "${it.name}-${it.id}..${it.query_role}" }}")
        logDebug(msg = "setType , need render = ${needRender && videos.isNotEmpty()}")
        logDebug(msg = "============================================")
        if (needRender && videos.isNotEmpty()) {
            when {
                layoutType == 2 -> {
                    changeTypeB(false)
                    findViewById<RadioButton>(R.id.live_video_type_b)?.isChecked = true
                }
                layoutType == 1 -> {
                    changeTypeA(false)
                    findViewById<RadioButton>(R.id.live_video_type_a)?.isChecked = true
                }
                videos.size < 3 -> {
                    changeType0(false)
                    findViewById<RadioButton>(R.id.live_video_type_0)?.isChecked = true
                }
                videos.size == 3 -> {
                    changeTypeA(false)
                    findViewById<RadioButton>(R.id.live_video_type_a)?.isChecked = true
                }
            }

            renderVideos()
        }
    }

    /**
     * Records the host's orientation and does nothing for a repeated value. Slot A is resized at
     * once only when the host (role 3) is first in the list; otherwise renderVideos applies the
     * flag the next time the host reaches slot A.
     */
    fun setHostVideoLandscape(landscape: Boolean) {
        if (isHostLandscape == landscape) return
        isHostLandscape = landscape
        val hostIndex =
            videos.indexOfFirst { it.query_role == 3 }
        if (hostIndex == 0) {
            if (landscape) {
                setVideoLandscape(findViewById(R.id.live_video_a_container))
            } else {
                setVideoMatchParent(findViewById(R.id.live_video_a_container))
            }
        }
    }

    /**
     * Main entry for a new stream list. A given type or order replaces the stored one. The list is
     * then sorted, any active drag is ended, a single stream cancels edit mode, and the layout
     * buttons are adjusted for two or three streams before the type is applied and everything is
     * rendered.
     */
    fun setVideos(
        comingVideos: List<GroupVideoEntity>,
        newLayoutType: Int? = null,
        sort: List<Int>? = null
    ) {
        sort?.let { sortedUidList = it }
        newLayoutType?.let {
            layoutType = it
            useFullWidth = layoutType == 0
        }
        var sortedVideos = comingVideos

        when {
            // With no stored order and exactly one video, its id becomes the order. Otherwise
            // the stored order is applied to the incoming list.
            sortedUidList.isEmpty() && comingVideos.size == 1 -> sortedUidList =
                listOf(comingVideos[0].id)
            else -> sortedVideos = sortVideos(comingVideos.toMutableList(), sortedUidList)
        }

        logDebug(msg = "============================================")
        logDebug(msg = "setVideos lastVideos = ${videos.joinToString { "${it.name}-${it.id}..${it.query_role}" }}")
        logDebug(msg = "setVideos newVideos  = ${comingVideos.joinToString { "${it.name}-${it.id}..${it.query_role}" }}")
        logDebug(msg = "setVideos type-sort  = $layoutType .. sort=${sortedUidList.joinToString { "$it" }}")
        logDebug(msg = "setVideos new sorted = ${sortedVideos.joinToString { "${it.name}-${it.id}..${it.query_role}" }}")
        logDebug(msg = "============================================")

        // The drag is ended and the bar rects are dropped before the slots change.
        if (inDragMode > -1) {
            releaseDragMode()
            clearVideosLocation()
        }
        // With one stream there is nothing to rearrange, so edit mode is cancelled.
        if (sortedVideos.size == 1 && inEditMode) {
            closeEditMode()
        }
        videos = sortedVideos

        // The full-width button is shown only for two streams; the A and B buttons get pictures
        // that match the stream count.
        if (videos.size == 2) {
            findViewById<RadioButton>(R.id.live_video_type_0)?.run {
                show()
            }
            findViewById<RadioButton>(R.id.live_video_type_a)?.run {
                setBackgroundResource(R.drawable.bg_video_layout_a_two)
            }
            findViewById<RadioButton>(R.id.live_video_type_b)?.run {
                setBackgroundResource(R.drawable.bg_video_layout_b_two)
            }
        } else if (videos.size == 3) {
            findViewById<RadioButton>(R.id.live_video_type_0)?.run {
                hide()
            }
            findViewById<RadioButton>(R.id.live_video_type_a)?.run {
                setBackgroundResource(R.drawable.bg_video_layout_a_three)
            }
            findViewById<RadioButton>(R.id.live_video_type_b)?.run {
                setBackgroundResource(R.drawable.bg_video_layout_b_three)
            }
        }

        when {
            layoutType == 2 -> {
                changeTypeB(false)
                findViewById<RadioButton>(R.id.live_video_type_b)?.isChecked = true
            }
            layoutType == 1 -> {
                changeTypeA(false)
                findViewById<RadioButton>(R.id.live_video_type_a)?.isChecked = true
            }
            videos.size < 3 -> {
                changeType0(false)
                findViewById<RadioButton>(R.id.live_video_type_0)?.isChecked = true
            }
            videos.size == 3 -> {
                changeTypeA(false)
                findViewById<RadioButton>(R.id.live_video_type_a)?.isChecked = true
            }
        }

        renderVideos()
    }

    /**
     * Ids in sortList come first, in that order, followed by the remaining entries in their
     * incoming order. Ids with no matching entry are skipped, and a repeated id matches nothing
     * the second time because its entry was already removed. For entries 5, 7, 9 and sortList [9,
     * 4, 5] the result is 9, 5, 7.
     */
    private fun sortVideos(
        newVideos: List<GroupVideoEntity>,
        sortList: List<Int>
    ): List<GroupVideoEntity> {
        val temp = mutableListOf<GroupVideoEntity>()
        var sortedVideos = newVideos.toMutableList()

        sortList.forEach { sortedId ->
            sortedVideos.indexOfFirst { it.id == sortedId }.apply {
                if (this > -1) temp.add(sortedVideos.removeAt(this))
            }
        }
        temp.addAll(sortedVideos)
        sortedVideos = temp

        return sortedVideos
    }

    /**
     * Returns early when the mode does not change. Overlays are hidden while editing, and slot A
     * gets 16dp corners in edit mode and square corners otherwise.
     */
    private fun setInEditMode(editMode: Boolean) {
        if (inEditMode == editMode) return
        toggleVideoOverlay(!editMode)
        inEditMode = editMode
        val radius = if (inEditMode) dpToPx(16f) else 0f
        findViewById<RadiusFrameLayout>(R.id.live_video_a)?.setRadius(radius, radius)
    }

    /**
     * hide = true makes the A, B and C overlays gone, and false makes them visible; setInEditMode
     * hides them for the whole edit mode.
     */
    fun toggleVideoOverlay(hide: Boolean) {
        findViewById<View>(R.id.live_video_a_overlay)?.apply {
            setVisibleOrGone(!hide)
        }
        findViewById<View>(R.id.live_video_b_overlay)?.apply {
            setVisibleOrGone(!hide)
        }
        findViewById<View>(R.id.live_video_c_overlay)?.apply {
            setVisibleOrGone(!hide)
        }
    }

    /**
     * Fills the slots from the list: entry 0 into A, 1 into B and 2 into C. A slot with no entry
     * is hidden and its TextureView removed. An empty list leaves every slot as it is.
     */
    private fun renderVideos(newVideos: List<GroupVideoEntity> = videos) {
        if (newVideos.isEmpty()) return
        val firstVideo = newVideos[0]
        // A
        findViewById<FrameLayout>(R.id.live_video_a_container).also {
            addVideo(it, firstVideo.textureView)
        }
        findViewById<ImageView?>(R.id.live_video_a_avatar)?.run {
            loadSmallAvatar(mContext, firstVideo.avatar)
            setBackgroundResource(getCoHostRing(firstVideo))
        }
        findViewById<TextView?>(R.id.live_video_a_name)?.run {
            text = firstVideo.name
        }
        // Slot A is sized 16:9 only when its entry is the host and the host is landscape. A
        // non-host entry gets match-parent back, which undoes a landscape size the host left
        // behind.
        if (firstVideo.query_role == 3) {
            if (isHostLandscape)
                setVideoLandscape(findViewById<FrameLayout?>(R.id.live_video_a_container))
            else
                setVideoMatchParent(findViewById<FrameLayout?>(R.id.live_video_a_container))
        } else if (isHostLandscape) {
            setVideoMatchParent(findViewById<FrameLayout?>(R.id.live_video_a_container))
        }

        // C
        findViewById<FrameLayout?>(R.id.live_video_c)?.let { cLayout ->
            cLayout.visibility = if (newVideos.size > 2) {
                // C is filled only with at least three entries; B below needs at least two.
                val cVideo = newVideos[2]

                addVideo(
                    findViewById<MaterialCardView?>(R.id.live_video_c_container),
                    cVideo.textureView
                )

                findViewById<ImageView?>(R.id.live_video_c_avatar)?.run {
                    loadSmallAvatar(mContext, cVideo.avatar)
                    setBackgroundResource(getCoHostRing(cVideo))
                }
                findViewById<View?>(R.id.live_video_c_ring)?.run {
                    setBackgroundResource(getCoHostRing(cVideo))
                }
                findViewById<TextView?>(R.id.live_video_c_name)?.run {
                    text = cVideo.name
                }
                findViewById<LinearLayout?>(R.id.live_video_c_info)?.run {
                    setVisibleOrGone(!inEditMode)
                }

                VISIBLE
            } else {
                clearVideoContainer(findViewById<MaterialCardView?>(R.id.live_video_c_container))
                GONE
            }
        }

        // B
        findViewById<FrameLayout?>(R.id.live_video_b)?.let { bLayout ->
            bLayout.visibility = if (newVideos.size > 1) {
                val bVideo = newVideos[1]

                addVideo(
                    findViewById<MaterialCardView?>(R.id.live_video_b_container),
                    bVideo.textureView
                )

                findViewById<ImageView?>(R.id.live_video_b_avatar)?.run {
                    loadSmallAvatar(mContext, bVideo.avatar)
                    setBackgroundResource(getCoHostRing(bVideo))
                }
                findViewById<View?>(R.id.live_video_b_ring)?.run {
                    setBackgroundResource(getCoHostRing(bVideo))
                }
                findViewById<TextView?>(R.id.live_video_b_name)?.run {
                    text = bVideo.name
                }
                findViewById<LinearLayout?>(R.id.live_video_b_info)?.run {
                    setVisibleOrGone(!inEditMode)
                }

                VISIBLE
            } else {
                clearVideoContainer(findViewById<MaterialCardView?>(R.id.live_video_b_container))
                GONE
            }
        }

        // The rings and B's 72dp bottom gap appear only for the small round type outside edit
        // mode; every other case hides the rings.
        if (layoutType == 2 && !inEditMode) {
            findViewById<FrameLayout?>(R.id.live_video_b)?.run {
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomMargin = if (!inEditMode) dpToPx(72) else 0
                }
            }
            findViewById<View?>(R.id.live_video_b_ring)?.run {
                show()
            }
            findViewById<View?>(R.id.live_video_c_ring)?.run {
                show()
            }
        } else {
            findViewById<View?>(R.id.live_video_b_ring)?.run {
                hide()
            }
            findViewById<View?>(R.id.live_video_c_ring)?.run {
                hide()
            }
        }
    }

    /**
     * Removes only a TextureView at index 0 and leaves the card's other children in place.
     */
    private fun clearVideoContainer(container: ViewGroup?) {
        container?.run {
            (getChildAt(0) as? TextureView)?.run {
                removeView(this)
            }
        }
    }

    /**
     * Sizes the view to the full display width with a 16:9 height and pushes it down by a fifth of
     * the display height. On a 1080 by 2340 display that gives width 1080, height 1080 * 9 / 16 =
     * 607 and a top margin of 468.
     */
    private fun setVideoLandscape(view: View?) {
        view?.run {
            val windowWith = Resources.getSystem().displayMetrics.widthPixels
            val topMargin = Resources.getSystem().displayMetrics.heightPixels / 5
            val landscapeHeight = windowWith * 9 / 16
            layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                width = windowWith
                height = landscapeHeight
                this.topMargin = topMargin
            }
        }
    }

    /**
     * Undoes setVideoLandscape: the view fills its parent again and loses the top margin.
     */
    private fun setVideoMatchParent(view: View?) {
        view?.run {
            layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                width = FrameLayout.LayoutParams.MATCH_PARENT
                height = FrameLayout.LayoutParams.MATCH_PARENT
                topMargin = 0
            }
        }
    }

    private fun slideHostInfo(slideIn: Boolean) {
        // 显示／隐藏 房主信息
        findViewById<LinearLayout?>(R.id.live_video_a_info)?.run {
            // Animates from the current offset to 65dp down when sliding in, or back to 0
            // otherwise, over 300ms, so a call made mid-animation starts from wherever the bar is.
            val hostInfoAnim = ObjectAnimator.ofFloat(
                this,
                "translationY",
                translationY, if (slideIn) hostInfoSlideDistance.toFloat() else 0f
            )
            hostInfoAnim.duration = animatorDuration
            hostInfoAnim.start()
        }
    }

    // role 1: moderator, 3: host
    private fun getCoHostRing(coHost: GroupVideoEntity): Int {
        // Any other role, including the 4 that updateCoHostIsModerator sets, gets the co-host
        // ring.
        return when (coHost.query_role) {
            1 -> R.drawable.shape_ring_moderator
            3 -> R.drawable.shape_ring_host
            else -> R.drawable.shape_ring_cohost
        }
    }

    /**
     * Sets the role of the entry with this uid to 1 or 4 and renders again so that its ring
     * changes; an unknown uid does nothing. tempSort holds the same entry objects, because
     * toMutableList copies only references.
     */
    fun updateCoHostIsModerator(uid: Int, isModerator: Boolean) {
        videos.find { it.id == uid }?.run {
            query_role = if (isModerator) 1 else 4
            renderVideos()
        }
    }

    /**
     * onRequestLayout receives the key built on confirm, for example "2-9,5". onCloseEditMode is
     * called at the start of every closeEditMode.
     */
    interface LayoutRequestListener {
        fun onRequestLayout(key: String)
        fun onCloseEditMode()
    }
}
