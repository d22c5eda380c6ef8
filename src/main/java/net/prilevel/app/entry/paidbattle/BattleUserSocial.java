/*
 * Battle user extended with an intro plus YouTube, Instagram and Spotify fields.
 */
package net.prilevel.app.entry.paidbattle;

public class BattleUserSocial extends BattleUser {

    public String intro;   //介绍
    public String youtube;
    public String instagram;
    public String spotify;
}
