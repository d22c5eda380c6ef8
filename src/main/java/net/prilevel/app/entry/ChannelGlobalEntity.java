/*
 * Generic envelope holding a channel name, an op code that defaults to 0, and a typed body.
 */
package net.prilevel.app.entry;

public class ChannelGlobalEntity<T> {
    public String channel;
    public T body ;
    public  int op = 0;
}
