/*
 * Builds the asset path of one chapter page from the pack and chapter indices in the activity's
 * launch extras. It parses that HTML with Jsoup and returns the body's plain text, or an empty
 * string when the page cannot be opened.
 */
package common;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.garvevik.audiosoundsprojects.AbstractMainActivity;

import org.jsoup.Jsoup;

import java.io.IOException;
import java.io.InputStream;

/**
 * The plain text of the chapter page that the psalm screen's launch extras name.
 */
public class PsalmTextProvider {
    private final Activity activity;

    public PsalmTextProvider(Activity activity) {
        this.activity = activity;
    }

    public String getText() {
        Bundle extras = activity.getIntent().getExtras();
        // Missing extras count as index 0 for both values, so a bare launch reads the first
        // chapter of the first pack after the delta.
        int pack = extras == null ? 0 : extras.getInt(AbstractMainActivity.packSoundNumberKey, 0);
        int chapter = extras == null ? 0 : extras.getInt(AbstractMainActivity.positionPackSoundNumberKey, 0);
        // Indices are zero-based and folder and file numbers one-based, with the pack also shifted
        // by the resource delta: with a delta of 0, pack 18 and chapter 4 give
        // bible/pack19/t5.html.
        String path = "bible/pack" + (pack + 1 + activity.getResources().getInteger(R.integer.pack_number_delta))
                + "/t" + (chapter + 1) + ".html";
        try (InputStream in = activity.getAssets().open(path)) {
            return Jsoup.parse(in, "UTF-8", "").body().text();
        } catch (IOException e) {
            // A missing page, or any IOException while reading it, is logged and yields empty text
            // rather than an exception.
            Log.d("ZDNPLX_PSALM", "no page " + path);
            return "";
        }
    }
}
