/*
 * Holds a fixed app package name shared as a constant.
 */
package constant;

public final class Constants {

    public static final String WHATSAPP_PACKAGE = "com.whatsapp";

    private Constants() {
    }
}
