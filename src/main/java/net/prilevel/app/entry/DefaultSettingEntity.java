/*
 * Default settings data, holding only the gift version number.
 */
package net.prilevel.app.entry;

public class DefaultSettingEntity {
    //礼物版本
    public int gift_version;
}
