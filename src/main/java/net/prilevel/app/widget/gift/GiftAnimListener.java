/*
 * Callback through which a gift slot reports that its animation ended.
 */
package net.prilevel.app.widget.gift;

public interface GiftAnimListener {
    void giftAnimEnd(final int index);
}
