package net.prilevel.app.entry;

/**
 * One emoji, held as the Java string of its code point.
 */
public class Emojicon {
    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    /**
     * Code points above 0xFFFF become a surrogate pair, so the string is two chars long.
     */
    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }
}
