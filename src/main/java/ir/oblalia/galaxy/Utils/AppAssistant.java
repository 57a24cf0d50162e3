package ir.oblalia.galaxy.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

/**
 * Shared helpers: the app's Persian typeface, toasts and Persian digits.
 */
public class AppAssistant {
    public static Typeface FONT;

    public AppAssistant(Context context) {
        // FONT is static, so the asset is read once per process and later instances reuse it.
        if (FONT == null) {
            FONT = Typeface.createFromAsset(context.getAssets(), "fonts/nazli.ttf");
        }
    }

    public static void ShowToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Replaces the ASCII digits 0-9 with the Persian digits U+06F0-U+06F9.
     */
    public static String toPersianNumber(String text) {
        StringBuilder persian = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Example: '2' becomes U+06F2. Every other character is copied unchanged.
            persian.append(c >= '0' && c <= '9' ? (char) (c - '0' + '\u06F0') : c);
        }
        return persian.toString();
    }
}
