/*
 * Holds a tab's name and two int image values, one normal and one pressed.
 */
package net.prilevel.app.entry;

public class TabEntity  {
    public String name;
    public int imgNormal;
    public int imgPress;

    public TabEntity(String name, int imgNormal, int imgPress) {
        this.name = name;
        this.imgNormal = imgNormal;
        this.imgPress = imgPress;
    }
}
