/*
 * Callback receiving a number chosen for a gift.
 */
package net.prilevel.app.widget.gift;

public interface GiftNumSelectListener {
    void onNumSelect(final int num);
}
