/*
 * Serializable holder for a video's width and height as ints.
 */
package net.prilevel.app.entry;

import java.io.Serializable;

public class VideoInfoEntity implements Serializable {
    public int width;
    public int height;
}
