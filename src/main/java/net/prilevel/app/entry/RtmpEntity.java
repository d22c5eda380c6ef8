/*
 * Two strings: a stream key and a stream server.
 */
package net.prilevel.app.entry;

public class RtmpEntity {
    public String stream_key;
    public String stream_server;
}
