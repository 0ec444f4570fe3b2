/*
 * Shows a stored verse of the day with its title, and lets the user save or share a picture of the
 * verse area or open the verse's web page. onCreate reads the text, title and URL from the default
 * shared preferences, under keys defined in AbstractMainActivity. showText and onBackPressed swap
 * between the image-and-buttons view and the WebView, tracked by the showingText flag. savePicture
 * confirms before storing a bitmap of imageLayout in the media store. shareToFriend stores one
 * without asking and passes it to a chooser.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import res.ShareHelper;

import util.FileNames;

public class VerseOfTheDayActivity extends androidx.appcompat.app.AppCompatActivity {

    protected SharedPreferences preferences;
    String savedPreferenceText = "";
    String verseTitle = "";
    RelativeLayout imageLayout;
    RelativeLayout buttonLayout;
    /**
     * True while the WebView covers the image and buttons; onBackPressed reads it so that back
     * first returns to the image.
     */
    private boolean showingText = false;
    private String verseUrl = "";
    protected WebView webView;
    protected ShareHelper shareHelper;
    private static String logTag = "ZDNPLX_VERSE";

    @Override
    public void onBackPressed() {
        Log.d(logTag, "lifecycle onBackPressed");
        // The activity closes on back only when the WebView is not showing.
        if (showingText) {
            showingText = false;
            imageLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse_of_the_day);

        // Read the verse data stored in the default preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys give empty strings, so the views show blank text and verseUrl stays empty.
        savedPreferenceText = preferences.getString(AbstractMainActivity.verseOfTheDayKey, "");
        verseUrl = preferences.getString(AbstractMainActivity.verseUrlKey, "");
        verseTitle = preferences.getString(AbstractMainActivity.verseSourceKey, "");
        shareHelper = new ShareHelper(this);
        imageLayout = findViewById(R.id.verse_image_layout);
        buttonLayout = findViewById(R.id.verse_buttons_layout);
        // Capture the layout's TextView and set the string as its text
        TextView textView = findViewById(R.id.verse_title_text);
        textView.setText(verseTitle);
        textView = findViewById(R.id.verse_text);
        textView.setText(savedPreferenceText);
        webView = findViewById(R.id.verse_web_view);
        // Lets the page that showText loads run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "onResume");
    }

    /**
     * Takes a View so it can be wired as a click handler, but the view is not used. Only Yes
     * saves; No and cancelling the dialog do nothing.
     */
    public void savePicture(View view) {
        AlertDialog.Builder saveDialog = new AlertDialog.Builder(this, R.style.alert_dialog_theme);
        saveDialog.setMessage(R.string.save_picture_question)
            .setNegativeButton(
                android.R.string.no,
                (dialog, which) ->
                    onNoClicked(dialog, which))
            .setPositiveButton(
                android.R.string.yes,
                (dialog, which) -> onYesClicked(dialog, which)
            ).setOnCancelListener(
                dialog ->
                    onDialogCancelled(dialog)
            );
        saveDialog.create().show();
    }

    private static void onNoClicked(DialogInterface dialog, int which) {
        //Do nothing
    }

    private void onYesClicked(DialogInterface dialog, int which) {
        // The bitmap is taken from imageLayout as it looks now, so it holds whatever verse title
        // and text onCreate placed there.
        Bitmap screenBitmap = FileNames.viewToBitmap(imageLayout);
        // insertImage returns null when the image could not be stored.
        String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(), screenBitmap, "Verse of the day", getString(R.string.image_description));
        Snackbar.make(imageLayout, imagePath != null ? getString(R.string.picture_saved) : "Error is occurred!", Snackbar.LENGTH_LONG).show();
    }

    private static void onDialogCancelled(DialogInterface dialog) {
        //Do nothing
    }

    public void shareToFriend(View view) {
        Bitmap screenBitmap = FileNames.viewToBitmap(imageLayout);
        // Every share inserts another copy of the image into the media store under the same title.
        String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(), screenBitmap, "Verse of the day", getString(R.string.image_description));
        String shareText = shareHelper.getShareText();
        // A null path means the insert failed, so nothing is shared and only the error snackbar
        // appears.
        if (imagePath != null) {
            Uri screenshotUri = Uri.parse(imagePath);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, shareText);
            share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            share.setType("image/jpeg");
            // Grants read access so the receiving app can open the stored image through its
            // content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "send"));
        } else {
            Snackbar.make(imageLayout, "Error is occurred!", Snackbar.LENGTH_LONG).show();
        }
    }

    public void showText(View view) {
        showingText = true;
        imageLayout.setVisibility(View.INVISIBLE);
        buttonLayout.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.VISIBLE);
        // The page is loaded again on each call, even when the same URL was already shown.
        webView.loadUrl(verseUrl);
    }
}
