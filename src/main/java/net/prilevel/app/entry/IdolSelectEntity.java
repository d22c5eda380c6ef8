/*
 * Selection criteria: a game, a tags string and an integer gender.
 */
package net.prilevel.app.entry;

public class IdolSelectEntity {

    public String game;
    public String tags;
    public int gender;
}
