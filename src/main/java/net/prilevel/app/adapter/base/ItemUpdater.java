/*
 * Binds one item into its row holder. BaseAdapter calls onUpdate on every full bind.
 */
package net.prilevel.app.adapter.base;

public interface ItemUpdater<T> {

    void onUpdate(BaseViewHolder2 holder, T item, int position);
}
