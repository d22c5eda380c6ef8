/*
 * Callback receiving the GiftDetailEntity of a gift being shown.
 */
package net.prilevel.app.widget.gift;

import net.prilevel.app.entry.GiftDetailEntity;

public interface OnGiftShowListener {
    void onGiftShow(GiftDetailEntity detailEntity);
}
