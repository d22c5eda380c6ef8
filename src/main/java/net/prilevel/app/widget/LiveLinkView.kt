/*
 * A floating card that shows one shared link and lets the user tap it, drag it around, or drag it
 * far enough upward to delete it. updateLink decides whether an incoming entity needs a full
 * redraw, only a position change or only a new click count. Positions are stored on the entity as
 * fractions of the allowed drag range and turned back into pixel translations once buildBaseData
 * has measured the laid-out bounds. onTouchEvent sends each touch to down, move and up handlers
 * that share the press origin and the drag flag, and they report results through ActionHandler.
 */
package net.prilevel.app.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.util.Loggable
import app.util.dpToPx
import app.util.hide
import app.util.isInstagramUrl
import app.util.isSpotifyUrl
import app.util.isYoutubeUrl
import app.util.setVisibleOrGone
import net.prilevel.app.R
import net.prilevel.app.entry.ShareLinkEntity
import java.util.Formatter
import kotlin.math.abs

class LiveLinkView(val mContext: Context, set: AttributeSet?) :FrameLayout(mContext, set, 0), Loggable {
    var currentLink: ShareLinkEntity?=null
        private set
    var showExtraText=false
        set(value) {
            field=value
            // The extra label shows, and dragging works, only while this is true.
            findViewById<NormalTextView>(R.id.llv_extra)?.setVisibleOrGone(!value)
        }

    private var lastX:Float = 0f
    private var lastY:Float = 0f
    /**
     * Hides with GONE here, while setVisibleStatus hides with INVISIBLE; the view shows only when
     * both this flag and visibleStatus are true.
     */
    var shouldShow=true
        set(value) {
            field=value
            visibility=if(value&&visibleStatus){
                View.VISIBLE
            }else{
                View.GONE
            }
        }
    private var visibleStatus=false

    init {
        LayoutInflater.from(mContext).inflate(R.layout.layout_live_link,this,true)
        findViewById<SemiBoldTextView>(R.id.llv_title).maxWidth=(Resources.getSystem().displayMetrics.widthPixels*0.75 ).toInt()-dpToPx(82)
        hide()

        isClickable=true
        isFocusable=true
    }

    private var minTranslateX:Float=0f
    /**
     * -1 means the bounds are not measured yet; resetLink sets it back to -1 so that bounds are
     * measured again for each new link.
     */
    private var maxTranslateX:Float=-1f
    private var maxTranslateY:Float=2000f

    var bottomClamp:Int=0
    private var deleteTranslateY:Float=-1000f
    var actionHandler:ActionHandler?=null

    private fun buildBaseData(){
        if(maxTranslateX==-1f){
            maxTranslateX=(Resources.getSystem().displayMetrics.widthPixels).toFloat()-this.right
            maxTranslateY=maxOf(0f,bottomClamp-this.bottom.toFloat())

            deleteTranslateY=(-dpToPx(168)-this.height).toFloat()
        }
    }

    private fun fixClampTranslate(){
        if(translationX<minTranslateX){
            translationX=minTranslateX
        }else if(translationX>maxTranslateX){
            translationX=maxTranslateX
        }

        currentLink?.let{
            // Fractions of the range, e.g. translationX 270 with maxTranslateX 540 gives x = 0.5.
            it.x = formatPosition(translationX / maxTranslateX)
            it.y = formatPosition(translationY / maxTranslateY)
        }
    }

    private fun formatPosition(position: Float): Float {
        // Rounds to three decimals through a locale-formatted string, so a comma separator such as
        // "0,123" is turned into a dot before parsing, and an unparseable result becomes 0.
        return Formatter().format("%.3f",position).toString().replace(",",".").toFloatOrNull()?:0f
    }

    private fun handleActionDown(event: MotionEvent){
        // The coordinates are local to the view, and the view moves with the finger, so the offset
        // from this press point stays the per-frame delta without updating lastX and lastY.
        lastX = event.x
        lastY = event.y
        buildBaseData()
    }

    private var inDragMode=false
    private fun handleDrag(event: MotionEvent){
        if(!showExtraText) return

        val dX=event.x-lastX
        val dY = event.y-lastY

        if(inDragMode){

        }else{
            // Within the first 250 ms, movement under 30 px on both axes counts as jitter and not
            // as a drag; after 250 ms any movement starts a drag.
            if(event.eventTime-event.downTime<250){
                if(abs(dX)<30&&abs(dY)<30){
                    return
                }
            }

            setInDragMode(true)
            actionHandler?.onStartDrag()
        }

        translationX += dX
        // Only downward movement is capped here; horizontal position is clamped on release, and
        // upward movement is left free so the card can reach the delete line.
        translationY =minOf(translationY + dY,maxTranslateY)
    }

    private fun handleReleaseDrag(event: MotionEvent){
        val dX=event.x-lastX
        val dY = event.y-lastY
        if(inDragMode){
            setInDragMode(false)

            // The delete check reads the unclamped position, so a card dropped above the line is
            // removed rather than clamped and saved.
            val shouldDelete=this.translationY<=deleteTranslateY

            if(!shouldDelete){
                fixClampTranslate()
            }

            // Runs before setVisibleStatus(false), because that clears currentLink.
            currentLink?.let {
                actionHandler?.onEndDrag(shouldDelete,it)
            }
            if(shouldDelete){
                setVisibleStatus(false)
            }
        }else{
            //CLICK RESULT
            if(event.eventTime-event.downTime<250){
                if(abs(dX)<30&&abs(dY)<30){
                    currentLink?.let {
                        actionHandler?.onClickLink(it)
                    }
                    return
                }
            }
        }
    }

    private fun setInDragMode(value:Boolean){
        inDragMode=value
        this.alpha=if(inDragMode)0.85f else 1f
        this.elevation=if(inDragMode)10f else 0f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.action){
            MotionEvent.ACTION_DOWN->{
                handleActionDown(event)
            }
            MotionEvent.ACTION_MOVE->{
                handleDrag(event)
            }
            MotionEvent.ACTION_UP->{
                handleReleaseDrag(event)
            }
        }
        // Because the view is clickable, the superclass consumes ACTION_DOWN, so the MOVE and UP
        // events for the same gesture keep arriving here.
        return super.onTouchEvent(event)
    }

    fun close(){
        setVisibleStatus(false)
    }

    private fun resetLink(link:ShareLinkEntity){
        if(currentLink==null){
            // The first link is laid out invisibly, so it is measured but not seen until the
            // posted block places it.
            visibility=View.INVISIBLE
        }else{
            setVisibleStatus(true)
        }
        currentLink=link
        maxTranslateX=-1f

        findViewById<SemiBoldTextView>(R.id.llv_title).text=link.url_name

        findViewById<ImageView>(R.id.llv_avatar).setImageResource(
            if(isYoutubeUrl(link.url)){
                findViewById<SemiBoldTextView>(R.id.llv_title).setTextColor(resources.getColor(R.color.red))
                R.drawable.img_youtube_no_bg
            }else if(isInstagramUrl(link.url)){
                findViewById<SemiBoldTextView>(R.id.llv_title).setTextColor(resources.getColor(R.color.insta_text))
                R.drawable.img_instagram_no_bg
            }else if(isSpotifyUrl(link.url)){
                findViewById<SemiBoldTextView>(R.id.llv_title).setTextColor(resources.getColor(R.color.spotify_green))
                R.drawable.img_spotify_no_bg
            }else{
                findViewById<SemiBoldTextView>(R.id.llv_title).setTextColor(Color.parseColor("#5458F7"))
                R.drawable.img_prilevel_no_bg
            }
        )

        updateClickTimes(link.user_click_count)

        // Posted so that it runs after layout, when right, bottom and height are valid for
        // buildBaseData.
        this.post {
            updatePosition()

            setVisibleStatus(true)
        }
    }

    private fun setVisibleStatus(status: Boolean){
        visibleStatus=status
        if(!status){
            // Clearing currentLink makes the next updateLink treat its entity as a new link.
            currentLink=null
        }
        visibility=
            if(status&&shouldShow){
                View.VISIBLE
            }else{
                View.INVISIBLE
            }
    }

    private fun updateClickTimes(userClickCount:Int){
        findViewById<NormalTextView>(R.id.llv_extra)?.let {
            it.text="$userClickCount ${mContext.getString(R.string.clicks)} ${mContext.getString(R.string.edit_text_edit)}"
        }
    }

    fun updateLink(link: ShareLinkEntity){
        if(link.guid.isNullOrEmpty()) return

        // A full reset (type 1) is forced when nothing is shown, the guid differs or the name
        // changed. Otherwise type 4 moves the card and any other type only refreshes the click
        // count.
        if(currentLink==null){
            link.type=1
        }else{
            if(link.guid==currentLink?.guid){
                if(link.url_name!=currentLink?.url_name){
                    link.type=1
                }
            }else{
                link.type=1
            }
        }

        if(link.type<=1){
            resetLink(link)
        }else if(link.type==4){
            updatePosition(link)
        }else{
            updateClickTimes(link.user_click_count)
        }
    }

    private fun updatePosition(entity: ShareLinkEntity?=null){
        currentLink?.let {
            if(entity!=null){
                // If the coordinates are unchanged, the method returns before measuring or moving
                // anything.
                if(it.x==entity.x&&it.y==entity.y) return

                it.x=entity.x
                it.y=entity.y
            }


            buildBaseData()

            // Turns fractions back into pixels, e.g. x = 0.5 with maxTranslateX 540 gives
            // translationX 270.
            translationX = it.x * maxTranslateX
            translationY = it.y * maxTranslateY
        }
    }

    /**
     * Callbacks for taps and for drag start and end. This view never calls onEdit.
     */
    interface ActionHandler{
        fun onClickLink(link:ShareLinkEntity)
        fun onEdit(link:ShareLinkEntity)
        fun onStartDrag()

        fun onEndDrag(isDelete:Boolean,link:ShareLinkEntity)

    }
}
