package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Locale;

/**
 * Time labels, seek bar conversions, file-name numbers and view pictures.
 */
public class FileNames {

    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour on; negative values count as 0. */
    public static String millisToTimer(long millis) {
        long totalSeconds = Math.max(millis, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** The position as a percentage of the duration; 0 while the duration is unknown. */
    public static int progressPercentage(long currentPosition, long totalDuration) {
        if (totalDuration <= 0 || currentPosition <= 0) {
            return 0;
        }
        return (int) Math.min(100, currentPosition * 100 / totalDuration);
    }

    /** A seek bar percentage as milliseconds of the duration. */
    public static int progressToTimer(int progress, int totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) ((long) progress * totalDuration / 100);
    }

    /** The view as it is drawn. */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The number of a file name, zero-padded to three digits: 7 gives "007". */
    public static String format(int number) {
        return String.format(Locale.US, "%03d", number);
    }
}
