package util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ToastUtils;

import constant.Constants;

/**
 * Hands a text to WhatsApp or to the clipboard.
 */
public class ShareUtils {

    /**
     * Opens WhatsApp's share screen with the text; the caller shows the button only where it fits.
     */
    public static void shareToWhatsapp(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(Constants.WHATSAPP_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Puts the text on the clipboard and confirms with the toast message given by resource id.
     */
    public static void copyToClipboard(Context context, String text, int toastRes) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        ToastUtils.showShort(toastRes);
    }
}
