package text;

public final class StringUtils {

    /** The number in the text, or null when the text isn't one. */
    public static Double parseNumber(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private StringUtils() {
    }
}
