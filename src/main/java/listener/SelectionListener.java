package listener;

/** Toggles the selection of an item; returns false when the item could not be selected. */
public interface SelectionListener<T> {
    boolean onSelected(int position, T item);
}
