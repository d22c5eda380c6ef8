/*
 * Gift response that combines a version number, a GiftListInfoEntity and TotalGiftEntity
 * statistics.
 */
package net.prilevel.app.entry;

public class GiftEntity {
    public int version;
    public GiftListInfoEntity list;
    public TotalGiftEntity statistics;
}
