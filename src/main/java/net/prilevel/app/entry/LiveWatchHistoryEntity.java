/*
 * One watched live entry holding name, avatar and channel, all set through the constructor.
 */
package net.prilevel.app.entry;

/**
 * 看过的直播数据
 */
public class LiveWatchHistoryEntity {
    public String name;

    public String avatar;

    public String channel;

    public LiveWatchHistoryEntity(String name, String avatar,String channel) {
        this.name = name;
        this.avatar = avatar;
        this.channel = channel;
    }

    /**
     * Formats as LiveWatchHistoryEntity{name='a', avatar='b', channel='c'}, and null fields print
     * as null.
     */
    @Override
    public String toString() {
        return "LiveWatchHistoryEntity{" +
                "name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", channel='" + channel + '\'' +
                '}';
    }
}
