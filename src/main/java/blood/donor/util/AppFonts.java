package blood.donor.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app's fonts from assets by file name.
 */
public class AppFonts {

    public static Typeface getFont(Context context, String fontName) {
        return Typeface.createFromAsset(context.getAssets(), fontName);
    }
}
