/*
 * Feeds a RecyclerView a single item, a LiveVideoLayout that shows the whole list of group videos,
 * and only while that list is non-empty. Callers change state through the public methods, which
 * store fields such as the layout type, sort order, edit mode, host orientation, overlay flag and
 * co-host. Each method then sends a payload to position 0 naming what changed. The payload bind
 * applies just that part of the state to the holder, while a full bind pushes all of it. Layout
 * requests from the item view pass through an inner listener to the caller's listener, and a close
 * request also clears the edit flag.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.Loggable
import net.prilevel.app.R
import net.prilevel.app.entry.FootHost
import net.prilevel.app.entry.GroupVideoEntity
import net.prilevel.app.widget.LiveVideoLayout

class GroupVideoAdapter(context: Context): RecyclerView.Adapter<GroupVideoAdapter.VideoViewHolder>(), Loggable {
  /**
   * Null until the first setVideos or resetVideos; the binds unwrap it with !!, since binds only
   * happen while getItemCount is 1, that is while this list is non-empty.
   */
  private var videos: List<GroupVideoEntity>? = null
  private var footHost: FootHost? = null
  private var editMode = false
  private var currentLayout: Int = 0
  private var hostVideoLandscape: Boolean = false
  private var layoutRequestListener: LiveVideoLayout.LayoutRequestListener? = null
  /**
   * Parsed from the strings given to setLayout or initLayout; resetVideos empties it.
   */
  private var sortOrder: List<Int> = emptyList()
  private var videoOverlay = true
  
  /**
   * Set on every inflated item view; it forwards requests to the caller's listener and clears
   * editMode whenever onCloseEditMode arrives.
   */
  private val layoutListener = object : LiveVideoLayout.LayoutRequestListener {
    override fun onCloseEditMode() {
      editMode = false
      layoutRequestListener?.onCloseEditMode()
    }
  
    override fun onRequestLayout(layoutTypeStr: String) {
      layoutRequestListener?.onRequestLayout(layoutTypeStr)
    }
    
  }

  inner class VideoViewHolder(private val containerLayout: LiveVideoLayout): RecyclerView.ViewHolder(
    containerLayout
  ) {

    fun closeEditMode() {
      containerLayout.closeEditMode()
    }

    fun openEditMode() {
      containerLayout.openEditMode()
    }
    
    fun setCurrentLayout(type: Int, sort: List<Int>) {
      containerLayout.setCurrentLayout(type, sort)
    }

    fun setHostVideoLandscape(landscape: Boolean) {
      containerLayout.setHostVideoLandscape(landscape)
    }

    fun bindVideos(
      videos: List<GroupVideoEntity>,
      currentLayout: Int,
      sort: List<Int>
    ) {
      containerLayout.setVideos(
        comingVideos = videos,
        newLayoutType = currentLayout,
        sort = sort
      )
    }

    fun toggleVideoOverlay(
      isHostVideoFront: Boolean
    ) {
      containerLayout.toggleVideoOverlay(hide = isHostVideoFront)
    }
    
    fun updateCoHost(footHost: FootHost?) {
      footHost?.let { containerLayout.updateCoHostIsModerator(footHost.shortId, footHost.isModerator) }
    }
  }

  /**
   * Full bind applies every stored field in turn, so a fresh or recycled holder matches the
   * adapter state.
   */
  override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
    holder.setHostVideoLandscape(hostVideoLandscape)
    val cols = videos!!
    holder.bindVideos(cols, currentLayout, sortOrder)
    holder.updateCoHost(footHost)
    holder.toggleVideoOverlay(videoOverlay)
    if (editMode) holder.openEditMode()
    else holder.closeEditMode()
  }

  override fun onBindViewHolder(
    holder: VideoViewHolder,
    position: Int,
    payloads: MutableList<Any>
  ) {
    // An empty payload list means a full bind; otherwise each payload is acted on in turn (a
    // refresh and a layout change may come in the same frame).
    if (payloads.isEmpty()) super.onBindViewHolder(holder, position, payloads)
    else payloads.forEach { payload ->
      when (payload) {
        P_ONLY_NEWLY_ADDED, P_REFRESH -> {
          val cols = videos!!
          holder.bindVideos(cols, currentLayout, sortOrder)
        }

        P_NOTIFY_LAYOUT_CHANGED -> {
          holder.setCurrentLayout(currentLayout, sortOrder)
        }

        P_OPEN_EDITMODE -> {
          if (editMode) holder.openEditMode()
          else holder.closeEditMode()
        }

        P_UPDATE_VIDEO_ORIENTATION -> {
          holder.setHostVideoLandscape(hostVideoLandscape)
        }

        P_UPDATE_COHOST_PROFILE -> {
          holder.updateCoHost(footHost)
        }

        P_TOGGLE_VIDEO_LAYER -> holder.toggleVideoOverlay(videoOverlay)
      }
    }
  }

  /**
   * Every new holder starts with edit mode off, and the caller's listener hears onCloseEditMode
   * through layoutListener.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
    val containerLayout = LayoutInflater.from(parent.context)
        .inflate(R.layout.adapter_item_group_video, parent, false) as LiveVideoLayout
    containerLayout.layoutRequestListener = layoutListener
    editMode = false
    layoutListener.onCloseEditMode()
    return VideoViewHolder(containerLayout)
  }

  /**
   * At most one item: the whole video list lives in the single LiveVideoLayout at position 0.
   */
  override fun getItemCount(): Int = when(videos.isNullOrEmpty()) {
    true -> 0
    else -> 1
  }

  fun onLandscapeChanged(landscape: Boolean) {
    hostVideoLandscape = landscape
    notifyItemChanged(0, P_UPDATE_VIDEO_ORIENTATION)
  }

  fun openEditMode() {
    editMode = true
    notifyItemChanged(0, P_OPEN_EDITMODE)
  }

  fun closeEditMode() {
    editMode = false
    notifyItemChanged(0, P_OPEN_EDITMODE)
  }

  fun getLayoutRequestListener(): LiveVideoLayout.LayoutRequestListener? = layoutRequestListener

  fun setLayoutRequestListener(w: LiveVideoLayout.LayoutRequestListener?) {
    layoutRequestListener = w
  }
  
  /**
   * For example, setLayout(2, listOf("3", "x")) stores layout 2 and sort [3, 0], since unparsable
   * entries become 0. Before any videos are set, only the fields change and no notify is sent.
   */
  fun setLayout(n: Int, sort: List<String>) {
    val headVideo = videos
    if (headVideo == null) {
      // first time overwrite existing layout settings.
      initLayout(n = n, sort = sort)
      return
    }
    
    val internalSort: List<Int> = sort.map { it.toIntOrNull() ?: 0 }
    currentLayout = n
    sortOrder = internalSort
    notifyItemChanged(0, P_NOTIFY_LAYOUT_CHANGED)
  }

  fun initLayout(n: Int, sort: List<String>) {
    val internalSort: List<Int> = sort.map { it.toIntOrNull() ?: 0 }
    currentLayout = n
    sortOrder = internalSort
  }

  fun setVideoOverlay(isHostVideoFront: Boolean) {
    videoOverlay = isHostVideoFront
    notifyItemChanged(0, P_TOGGLE_VIDEO_LAYER)
  }
  
  fun setVideos(videos: List<GroupVideoEntity>) {
    // The item count may change between 0 and 1 here, so a full change is needed instead of a
    // payload on position 0.
    if (this.videos.isNullOrEmpty() || videos.isEmpty()) {
      // First time new.
      this.videos = videos
      notifyDataSetChanged()
      return
    }
    
    // Both lists are non-empty, so the count stays 1 and a P_REFRESH payload rebinds the videos in
    // place.
    this.videos = videos
    notifyItemChanged(0, P_REFRESH)
  }

  /**
   * Same as setVideos but first drops the stored sort order, so the next bind uses an empty sort.
   */
  fun resetVideos(videos: List<GroupVideoEntity>) {
    sortOrder = emptyList()
    if (this.videos.isNullOrEmpty() || videos.isEmpty()) {
      // First time new.
      this.videos = videos
      notifyDataSetChanged()
      return
    }

    this.videos = videos
    notifyItemChanged(0, P_REFRESH)
  }
  /**
   * Without videos there is no item to update; the stored host is applied on the next full bind.
   */
  fun setFootHost(footHost: FootHost) {
    this.footHost = footHost
    if (!videos.isNullOrEmpty()) {
      notifyItemChanged(0, P_UPDATE_COHOST_PROFILE)
    }
  }
  
  /**
   * Payload codes sent with notifyItemChanged(0, ...) and matched in the payload bind.
   */
  companion object {
    const val P_REFRESH = 0
    const val P_ONLY_NEWLY_ADDED = 1
    const val P_OPEN_EDITMODE = 6
    const val P_NOTIFY_LAYOUT_CHANGED = 5
    const val P_UPDATE_COHOST_PROFILE = 12
    const val P_TOGGLE_VIDEO_LAYER = 13
    const val P_UPDATE_VIDEO_ORIENTATION = 11
  }
  
}
