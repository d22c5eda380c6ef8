/*
 * Keeps a list of items for a RecyclerView and turns each change to that list into a matching
 * notify call. Rows are built through BaseViewHolder2: getItemViewType returns a layout resource
 * id, onCreateViewHolder inflates that id into a holder wrapped in ContentHolder, and
 * onBindViewHolder hands the holder and item to the subclass's onUpdate. If setEnableEmpty(true)
 * is on and the list is empty, a single placeholder row of type emptyLayoutType is shown instead.
 * That row uses setEmptyView's view or a default layout. Partial rebinds that carry payloads go to
 * onItemContentChanged instead.
 */
package net.prilevel.app.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.prilevel.app.R;
import net.prilevel.app.entry.GiftDetailEntity;

import listener.ItemClickListener;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter
        implements ItemUpdater<T> {
    private View VIEW_HEADER;
    /**
     * View type reserved for the placeholder row. getItemViewType returns it only for an empty
     * list with the empty row enabled, and onCreateViewHolder checks for it before treating a type
     * as a layout id.
     */
    private final int emptyLayoutType = 12;
    public boolean showList = true;
    /**
     * Data source
     */
    public List<T> mData;
    /**
     * Layout ID
     */
    private final int mLayoutResId;
    protected Context mContext;
    protected ItemClickListener itemClickListener;

    private boolean enableEmpty = false;
    private View emptyView = null;

    /**
     * Constructor
     *
     */
    public BaseAdapter(Context context) {
        // With layout id -1, rows can only be inflated if a subclass overrides getLayoutResId to
        // return a real layout.
        this(context, -1, null);
    }

    /**
     * Refreshes the whole list when the data size equals the given size
     **/
    private void compatibilityDataSizeChanged(int size) {
        int dataSize = mData == null ? 0 : mData.size();
        if (dataSize == size) {
            notifyDataSetChanged();
        }
    }

    /**
     * Add single element
     */
    public void add(T elem) {
        mData.add(elem);
        notifyItemInserted(mData.size() - 1);
    }

    /**
     * Add a list of elements
     */
    public void addAll(List<T> elem) {
        mData.addAll(elem);
        // The range starts where the new items begin. For example, 3 items plus 2 new gives size
        // 5, so the start is 5-2=3 and the count is 2.
        notifyItemRangeInserted(mData.size() - elem.size(), elem.size());
    }

    public void addOnly(T elem) {

        mData.add(elem);
        // Unlike add, this refreshes every row instead of reporting a single insertion.
        notifyDataSetChanged();

    }

    /**
     * Empty
     */
    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Does the element currently exist
     */
    public boolean contains(T elem) {
        return mData.contains(elem);
    }

    /**
     * Check the data method
     *
     * @return List<T>
     */
    public List<T> getData() {
        return mData;
    }

    /**
     * Get a  position of data
     */
    public T getItem(int positon) {
        return positon >= mData.size() ? null : mData.get(positon);
    }

    @Override
    public int getItemCount() {
        int itemCount = mData.size();
        // Reports one row for the placeholder when the list is empty and the empty view is
        // enabled.
        if (itemCount == 0 && enableEmpty) {
            itemCount = 1;
        }
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when it moves.
        return position;
    }

    public int getItemIndex(T elem) {
        if (mData != null && mData.contains(elem)) {
            return mData.indexOf(elem);
        } else {
            // An element not in the list, or a null list, also returns 0, the same result as the
            // first position.
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mData.size() == 0 && enableEmpty) {
            return emptyLayoutType;
        } else {
            // The position is passed as the second argument. The returned value is a layout
            // resource id that onCreateViewHolder later inflates.
            return getLayoutResId(getItem(position), position );
        }
    }

    /**
     * By default every row uses the constructor's layout. Subclasses can override this to choose a
     * layout per item or position.
     */
    public int getLayoutResId(T item, int viewType) {
        return mLayoutResId;
    }

    /**
     * Returns the first element that is a GiftDetailEntity with the same guid, or null if there is
     * none. Elements of other types are skipped.
     */
    public T indexOf(GiftDetailEntity entity) {
        T o = null;
        for (T t : mData) {
            if (t instanceof GiftDetailEntity) {
                if (((GiftDetailEntity) t).guid.equals(entity.guid)) {
                    o = t;
                    break;
                }
            }
        }
        return o;
    }

    /**
     * Determine if the data is empty
     */
    public boolean isEmpty() {
        return mData == null || mData.isEmpty();
    }

    /**
     * Changing  positon
     */
    public void move2index(T elem, int index) {
        int i = mData.indexOf(elem);
        if (i != -1) {
            // Removes by value, then reinserts at index. For example, [a,b,c] moving c to 0 gives
            // [c,a,b] and reports a move from 2 to 0.
            mData.remove(elem);
            mData.add(index, elem);
            notifyItemMoved(i, index);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        //设置数据
        if (mData.size() == 0) return;
        // Only ContentHolder rows reach this cast, because the placeholder row exists only when
        // the list is empty and that case has already returned.
        BaseViewHolder2 holder = ((ContentHolder)viewHolder).viewHolder;
        // The item is stored on the holder before onUpdate so that the subclass can read it back
        // from the holder.
        holder.setTag(getItem(position));
        onUpdate(holder, getItem(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent,int viewType){

        if (viewType == emptyLayoutType) {
            if (emptyView != null) {
                return new EmptyHolder(emptyView);
            } else {
                return new EmptyHolder( LayoutInflater.from(parent.getContext()).inflate(R.layout.knowtify_empty_view, parent, false));
            }

        } else {
            // Here viewType is a layout id from getLayoutResId. Passing no convertView makes
            // obtain build a fresh holder each time.
            BaseViewHolder2 baseViewHolder = BaseViewHolder2.obtain(mContext, null, parent, viewType, -1);
            return new ContentHolder(baseViewHolder.getItemView(), baseViewHolder);

        }
    }

    /**
     * Called from the payload overload of onBindViewHolder. The default does nothing, so payload
     * rebinds change nothing unless a subclass overrides it.
     */
    public void onItemContentChanged(BaseViewHolder2 helper, int position, List<Object> payloads) {
        //実装クラスで使う

    }

    /**
     * Wraps BaseViewHolder2 so that both bind methods can reach it from the RecyclerView holder.
     */
    private final class ContentHolder extends RecyclerView.ViewHolder {

        BaseViewHolder2 viewHolder;
        public ContentHolder(View itemView, BaseViewHolder2 viewHolder) {
            super(itemView);
            this.viewHolder = viewHolder;
        }
    }

    /**
     * Remove one element
     */
    public void remove(T elem) {
        // An element not in the list gives -1, which remove(int) ignores.
        remove(mData.indexOf(elem));
    }


    public void removeOnly(T elem) {
        int index = mData.indexOf(elem);
        // A missing element gives -1 and is ignored. On success the whole list is refreshed rather
        // than one removal being reported.
        if (index >= 0&&index < getItemCount()) {
            mData.remove(index);
            notifyDataSetChanged();
        }
    }


    public void removeToFirst(T elem, T newElem) {
        int index = mData.indexOf(elem);
        if (index >= 0  &&index < getItemCount()) {
            mData.remove(index);
            // The replacement always goes to position 0, not to the removed element's old
            // position.
            mData.add(0,newElem);
            notifyDataSetChanged();
        }
    }
    /**
     * Replace all elements
     */
    public void replaceAll(List<T> elem) {
        replaceAll(elem, true);
    }


    public void scrollToBottom(RecyclerView recyclerView) {
        if (null == recyclerView || getItemCount() <= 0) {
            return;
        }
        // Posting defers the scroll onto the view's message queue, after pending work such as
        // laying out a just-added item. The last index is read when the runnable runs, not when it
        // is posted.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(mData.size() - 1);
            }
        }, 0L);
    }
    /**
     * New data
     */
    public void set(T oldElem, T newElem) {
        set(mData.indexOf(oldElem), newElem);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setEnableEmpty(boolean enableEmpty) {
        this.enableEmpty = enableEmpty;
    }
    /**
     * set listener
     */
    public void setItemClickListener(final ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setType(boolean showList) {
        this.showList = showList;
    }

    public void smoothScrollToBottom(RecyclerView recyclerView) {
        if (null == recyclerView || getItemCount() <= 0) {
            return;
        }
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(mData.size() - 1);
            }
        }, 0L);
    }

    /**
     * Construct
     *
     */
    public BaseAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    /**
     * Construct
     */
    public BaseAdapter(Context context, int layoutResId, List<T> data) {
        // Copies the given list, so later changes to the adapter's list and to the caller's list
        // do not affect each other.
        this.mData = null == data ? new ArrayList<>() : new ArrayList<>(data);
        this.mContext = context;
        this.mLayoutResId = layoutResId;
    }

    /**
     * Add single element
     */
    public void add(T elem, int index) {
        mData.add(index, elem);
        notifyItemInserted(index);

    }

    /**
     * Add element list
     */
    public void addAll(List<T> elem, int index) {
        mData.addAll(index, elem);
        notifyItemRangeInserted(index, elem.size());

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {

        // Only a non-empty payload with data present takes the partial path. Otherwise super
        // forwards to the full two-argument bind.
        if (null != payloads && payloads.size() > 0 && mData.size() > 0) {
            BaseViewHolder2 baseViewHolder = ((ContentHolder)holder).viewHolder;
            baseViewHolder.setTag(getItem(position));
            onItemContentChanged(baseViewHolder, position, payloads);

        } else {
            super.onBindViewHolder(holder, position, payloads);
        }

    }

    /**
     * Remove position of element
     */
    public void remove(int index) {
        // Out-of-range indexes are ignored, including -1 from a failed lookup in remove(T).
        if (index >= 0 && index < getItemCount()) {
            mData.remove(index);
            notifyItemRemoved(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Replace all elements
     */
    public void replaceAll(List<T> data, boolean isSync) {
        mData.clear();
        mData.addAll(data);
        // With isSync false the list changes without any notify, so the caller has to notify
        // before the list is shown again.
        if (isSync) {
            notifyDataSetChanged();
        }
    }

    /**
     * Replace existing data
     */
    public void set(int index, T elem) {
        // Index -1, which set(T,T) passes for a missing element, fails this check and nothing
        // changes.
        if (index >= 0 && index < getItemCount()) {
            mData.set(index, elem);
            notifyItemChanged(index);
        }
    }

    /**
     * Holder for the placeholder row. It is never bound, because onBindViewHolder returns early on
     * an empty list.
     */
    private final class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
