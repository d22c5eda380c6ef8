package app.listener;

/** A tap on an item of a list, with its position. */
public interface OnItemClickListener<T> {
    void onItemClicked(int position, T item);
}
