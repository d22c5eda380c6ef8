package listener;

/** A tap on the item at a position of an own adapter's list. */
public interface ItemClickListener {
    void onItemClick(int position);
}
