/*
 * Serializable media item with audio, image, small image and video urls, plus a height and a
 * weight field.
 */
package net.prilevel.app.entry;

import java.io.Serializable;

public class ImageEntity implements Serializable {

    public String audio;
    public String image;
    public String image_small;
    public String video;
    public int height;
    public int weight;
}
