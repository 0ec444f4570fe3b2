/*
 * Shows one psalm, chosen by pack and number from the launching intent. It plays the psalm through
 * the player service, shares its title and text, and shows its page in the web view. onCreate
 * reads the pack and number, builds the page address and title, and sets up the buttons; the play
 * listener, shareToFriend and showText then use those fields. showingText tracks whether the web
 * view has replaced the two content panes, and onBackPressed undoes that before leaving.
 */
package com.garvevik.audiosoundsprojects;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.github.nikartm.button.FitButton;

import common.PsalmTextProvider;
import common.R;

/**
 * Screen for the psalm of the day:
 * plays it, shares it and shows its text in a webview
 */
public class PsalmOfTheDayActivity extends AbstractMainActivity
{
    /**
     * Log tag that the anonymous play listener reaches through getLogTag.
     */
    private static String logTag = "ZDNPLX_PSALM";
    private RelativeLayout mainContent;
    private RelativeLayout secondaryContent;
    /**
     * True while the web view covers both content panes.
     */
    private boolean showingText = false;
    private String psalmTitle = "";
    private String psalmUrl = "";
    /**
     * Pack and psalm index taken from the intent.
     */
    private int psalmPack = 0;
    private int psalmNumber = 0;

    protected PsalmTextProvider psalmTextProvider;
    //для работы с кнопкой play
    private FitButton playButton;

    /**
     * Static accessors used by the anonymous play listener.
     */
    static int getPsalmNumber(PsalmOfTheDayActivity activity)
    {
        return activity.psalmNumber;
    }

    static int getPsalmPack(PsalmOfTheDayActivity activity)
    {
        return activity.psalmPack;
    }

    static FitButton getPlayButton(PsalmOfTheDayActivity activity)
    {
        return activity.playButton;
    }

    static String getLogTag()
    {
        return logTag;
    }

    /**
     * Replaces the base refresh with a log line only; no views are redrawn here.
     */
    @Override
    protected void refreshAdapterViews()
    {
        Log.d(AdBaseActivity.TAG, "invalidateViews 1");
    }

    @Override
    public void initLayout()
    {
        setContentView(R.layout.activity_psalm_of_the_day);
    }


    /**
     * Back first closes an open drawer, then leaves the text view and restores both content panes,
     * and only then leaves the screen.
     */
    @Override
    public void onBackPressed()
    {
        Log.d(logTag, "lifecycle onBackPressed");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else
        if( showingText ) {
            showingText = false;
            mainContent.setVisibility(RelativeLayout.VISIBLE);
            secondaryContent.setVisibility(RelativeLayout.VISIBLE);
            webView.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without extras, or with either value missing, the screen uses 0 for it.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            psalmPack= extras.getInt(packSoundNumberKey, 0);
            psalmNumber=extras.getInt(positionPackSoundNumberKey, 0);
        }
        // Sets the backFromPsalmsKey flag as soon as the screen opens, before any playback.
        prefs.edit().putBoolean(backFromPsalmsKey, true).apply();
        psalmUrl = buildPageUrl(psalmPack, psalmNumber);

        psalmTextProvider = new PsalmTextProvider(this);

        // Pack arrays are named from 1, so pack 0 reads sounds_array1. The title is the text after
        // the last dash of the entry: an entry made of A-B-C gives C, and an entry without a dash
        // is used whole.
        int soundsArrayForPsalmsId = getResources().getIdentifier("sounds_array"
                        + (psalmPack + 1), "array", getPackageName());
        String[] pathAndTrack = getResources().getStringArray(
                        soundsArrayForPsalmsId)[psalmNumber].split("-");
        psalmTitle = pathAndTrack[pathAndTrack.length - 1];


        /**
         * Setting views and buttons;
         */

        mainContent = findViewById(R.id.mainContent);
        secondaryContent= findViewById(R.id.secondaryContent);

        // The control panel and the selection buttons are hidden, leaving only the buttons set up
        // below.
        RelativeLayout controlPanel = findViewById(R.id.rl_control_panel);
        controlPanel.setVisibility(RelativeLayout.GONE);


        //hiding buttons
        RelativeLayout selectButtonsPanel = findViewById(R.id.selectButtonsPanel);
        selectButtonsPanel.setVisibility(RelativeLayout.GONE);


        //showing buttons
        FitButton shareButton = findViewById(R.id.sb);
        // A local view, separate from the inherited shareButton field; each label gets an icon
        // glyph in front of its text.
        shareButton.setText("\uf02d    " + getString(R.string.share_dua));

        FitButton showAyat = findViewById(R.id.tx);
        showAyat.setText("\uf064    " + getString(R.string.show_translation));

        FitButton ayatName = findViewById(R.id.duaName);
        ayatName.setText(psalmTitle);
        // Play and pause are handled by playPauseListener, which also sets the start padding: 10
        // for the play glyph and 0 for the pause glyph.
        playButton = findViewById(R.id.pl);
        playButton.setOnClickListener(playPauseListener);
        playButton.setTextPaddingStart(10f);

        refreshProgress();
    }

    /**
     * On click listener for play button
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // With a bound service, each press either pauses playback or plays this psalm by
            // number and pack, passing false and this activity class. It then swaps the button
            // glyph and its start padding to match.
            if(isServiceBound){
                if(playerService.isPlaying()){
                    playerService.pausePlayback();
                    getPlayButton(PsalmOfTheDayActivity.this).setText("\uf04b");
                    getPlayButton(PsalmOfTheDayActivity.this).setTextPaddingStart(10f);
                }else{
                    Log.d(getLogTag(), "onClick psalmPack = "+ getPsalmPack(PsalmOfTheDayActivity.this));
                    Log.d(getLogTag(), "onClick psalmNumber = "+ getPsalmNumber(PsalmOfTheDayActivity.this));
                    playerService.playTrackFromActivity( getPsalmNumber(PsalmOfTheDayActivity.this),
                            getPsalmPack(PsalmOfTheDayActivity.this), false , PsalmOfTheDayActivity.class );
                    getPlayButton(PsalmOfTheDayActivity.this).setText("\uf04c");
                    getPlayButton(PsalmOfTheDayActivity.this).setTextPaddingStart(0f);
                }
            }
        }
    };


    /**
     * listener for the shareDua button
     */
    public void shareToFriend(View view)
    {
        // The shared text is the title, a period and the provider's text, sent as plain text
        // through a chooser.
        String textToShare = psalmTitle+". "+psalmTextProvider.getText();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_chooser_title));
        startActivity(shareIntent);
    }

    /**
     * Hides both content panes and loads the psalm page; back restores the panes.
     */
    public void showText(View view)
    {
        showingText = true;
        mainContent.setVisibility(RelativeLayout.GONE);
        secondaryContent.setVisibility(RelativeLayout.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(psalmUrl);
    }


}
