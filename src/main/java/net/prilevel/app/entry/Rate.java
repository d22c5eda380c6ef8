/*
 * Four int rate fields, each starting at its own default value.
 */
package net.prilevel.app.entry;

public class Rate {
    public int prilevel_origin_rate = 20;
    public int host_rate = 65;
    public int prilevel_rate = 5;
    public int store_tax = 30;
}
