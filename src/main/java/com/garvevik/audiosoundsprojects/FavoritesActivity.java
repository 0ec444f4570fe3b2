/*
 * Shows the saved favorite sounds as a list and plays them through the inherited player service.
 * Favorite keys come from the "favorites" string set in preferences. They are sorted by their
 * first and then their second embedded number. The sorted array favoriteSounds is both the
 * adapter's data and the track list passed to playTracks. positionInFavoriteList is the shared
 * cursor: row taps, the next and previous buttons, removals and the position broadcast all move
 * it, and refreshContent turns the key at that index into packIndex and positionInList. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.garvevik.audiosoundsprojects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import common.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * класс экрана Избранное. Показывает все избранные аудио и воспроизводит их.
 */

public class FavoritesActivity extends AbstractMainActivity
{
    /**
     * Extra key read from the position broadcast; a broadcast that lacks it reads as position 0.
     */
    public static String EXTRA_FAVORITE_POSITION = "FAVORITE_POSITION";

    /**
     * Index into favoriteSounds of the current track; the adapter highlights this row and playback
     * starts from it.
     */
    private int positionInFavoriteList = 0;
    /**
     * Favorite keys in sorted order; each key carries two digit groups, the pack number and the
     * sound number within the pack, as in pack3s12.
     */
    String[] favoriteSounds;
    private IntentFilter updateFilter;

    private boolean unusedFlag = false;
    /**
     * True while the details page covers the list, so a back press closes the page before it
     * leaves the screen.
     */
    private boolean showingWebView = false;


    /**
     * Static accessors through which the anonymous listeners read and set the cursor and the page
     * flag.
     */
    static int getFavoritePosition(FavoritesActivity activity)
    {
        return activity.positionInFavoriteList;
    }


    static void setWebViewShowing(FavoritesActivity activity,boolean showing)
    {
        activity.showingWebView = showing;
    }

    static void setPositionInFavoriteList(FavoritesActivity activity, int position)
    {
        activity.positionInFavoriteList = position;
    }

    static void refreshFavorites(FavoritesActivity activity, Set<String> stringSet)
    {
        activity.updateFavoriteList(stringSet);
    }

    /**
     * Обновляет список избранного.
     */
    private void updateFavoriteList(Set<String> stringSet)
    {
        // Rebuilds the array from the set, so a change to the set shows only after this runs
        // again. An empty result hides the list, shows the empty-list message and makes the
        // control panel invisible; a non-empty result leaves visibility unchanged.
        favoriteSounds = stringSet.toArray(new String[0]);
        Arrays.sort(favoriteSounds, (String x, String y) -> compareFavoriteKeys(x, y));
        if(favoriteSounds.length < 1){
            LinearLayout llFavorites = findViewById(R.id.ll_favorites);
            llFavorites.setVisibility(LinearLayout.GONE);
            TextView emptyFavorites = findViewById(R.id.tv_empty_favorites);
            emptyFavorites.setVisibility(TextView.VISIBLE);
            LinearLayout controlLayout = findViewById(R.id.ll_control_panel);
            controlLayout.setVisibility(LinearLayout.INVISIBLE);
        }
    }

    /**
     * Сравнивает ключи избранного: сначала по номеру пакета, затем по номеру аудио.
     */
    private static int  compareFavoriteKeys(String x, String y)
    {
        // Non-digit runs become spaces, so pack3s12 gives the tokens 3 and 12. Keys from different
        // packs order by pack number; keys in one pack order by sound number, numerically. For
        // pack3s4 against pack3s12 the packs match and the result is 4 - 12 = -8, so pack3s4 sorts
        // first, where plain text order would put pack3s12 first. Two keys with the same pack each
        // need a second digit group.
        String[] xa = x.replaceAll("\\D+"," ").trim().split(" ");
        String[] ya = y.replaceAll("\\D+"," ").trim().split(" ");
        int xi, yi;
        if( !Integer.valueOf(xa[0]).equals(Integer.valueOf(ya[0]))){
            xi = Integer.valueOf(xa[0]);
            yi = Integer.valueOf(ya[0]);
        }else {
            xi = Integer.valueOf(xa[1]);
            yi = Integer.valueOf(ya[1]);
        }
        return xi - yi;
    }

    //слушатель нажатия для списка избранного
    private AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            // Tapping another row moves the cursor, stops the current track and plays the list
            // from the new row. Tapping the current row starts playback only when nothing is
            // playing, so a tap during playback leaves it running. Without a service the cursor
            // does not move.
            if(getFavoritePosition(FavoritesActivity.this) != position){
                if(playerService != null){
                    setPositionInFavoriteList(FavoritesActivity.this, position );
                    playerService.stopPlayback();
                    playerService.playTracks(getFavoritePosition(FavoritesActivity.this), favoriteSounds );
                    shareButton.setBackgroundResource(R.drawable.paws_blue);
                    updateLoadingState();
                }
            }else{
                if(playerService != null){
                    if(!playerService.isPlaying()){
                        playerService.playTracks(getFavoritePosition(FavoritesActivity.this), favoriteSounds );
                        shareButton.setBackgroundResource(R.drawable.paws_blue);
                        updateLoadingState();
                    }
                }
            }
            // Brings packIndex and positionInList in line with the cursor, then redraws so the
            // highlight follows it.
            refreshContent();
            listView.invalidateViews();
        }
    };

    /**
     * Адаптер списка избранного
     */
    public class FavoritesAdapter extends BaseAdapter
    {
        Context context;

        public FavoritesAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            // Reads the array at call time, so after updateFavoriteList the row count changes on
            // the next redraw.
            return favoriteSounds.length;
        }

        @Override
        public Object getItem(int position)
        {
            // Item and id are both just the row index; rows look up their key by position in
            // favoriteSounds.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when one is given, so each field below has to be set again on
            // every call.
            View view = convertView;

            if(view == null) {
                view = getLayoutInflater().inflate(R.layout.items_favorites, null);
            }
            TextView favoriteTrack = view.findViewById(R.id.tv_items_favorites);
            // Splits the key into pack and sound numbers the same way compareFavoriteKeys does.
            String[] numbers = favoriteSounds[position].replaceAll("\\D+", " ")
                    .trim().split(" ");

            // Packs count from 0 but their arrays from 1: pack 0 maps to sounds_array1 and pack 3
            // to sounds_array4.
            int soundsArrayForFavoritesId = getResources().getIdentifier("sounds_array"
                            + (Integer.valueOf(numbers[0]) + 1), "array",
                    getPackageName());

            //checking if it is Quran
            if (getString(R.string.tmp_resource_name_category) .equalsIgnoreCase("quran")){

                //sounds_array1 holds the ayat names
                int soundsArray1ForSorasNamesId = getResources().
                        getIdentifier("sounds_array1", "array",
                                getPackageName());
                // In the Quran case a row reads sora name, a dash, then the ayat name: for pack 2,
                // sound 5 it shows entry 2 of sorasNamesArray and entry 5 of sounds_array1.
                String[] ayatsNames = getResources().getStringArray(soundsArray1ForSorasNamesId);
                String[] soraNames = getResources().getStringArray(
                        R.array.sorasNamesArray);
                String soraName = soraNames
                        [Integer.valueOf(numbers[0])];
                String ayatName = ayatsNames
                        [Integer.valueOf(numbers[1])];
                String name = soraName+" - "+ayatName;
                favoriteTrack.setText(name);
            }else {
                // Otherwise the row shows entry numbers[1] of the pack's own array.
                String soundName = getResources()
                        .getStringArray(soundsArrayForFavoritesId)
                        [Integer.valueOf(numbers[1])];
                favoriteTrack.setText(soundName);
            }
            //изображения для удаления и отображения подробностей
            ImageView removeButton = view.findViewById(R.id.komentaryImage);
            ImageView infoTrack = view.findViewById(R.id.infoTrack);
            //слушатель нажатия для удаления из Избранного
            View.OnClickListener removeFromFav = (View v) ->{
                // Rebuilds the key from the parsed numbers, removes it from the shared item set
                // and saves the set back under the same preference name.
                itemSet.remove("pack" + Integer.valueOf(numbers[0]) + "s" + Integer.valueOf(numbers[1]));
                prefs.edit().putStringSet( "favorites", itemSet).apply();
                // Re-sorting here re-numbers the rows, so the adapter shows the reduced list on
                // the redraw that follows. A removal at or before the current row moves the
                // current position back one, so it stays on the list.
                if (position <= positionInFavoriteList && positionInFavoriteList > 0) positionInFavoriteList--;
                refreshFavorites(FavoritesActivity.this, itemSet);
                listView.invalidateViews();
            };
            //слушатель нажатия для отображения подробностей
            View.OnClickListener showTrackInfo = (View v) ->
            {
                // Packs numbered 30 and up show a message instead of the page unless shouldHideAds
                // returns true. Otherwise the list is hidden and the page for this pack and sound
                // loads in the web view, with the flag set so back returns to the list.
                if (Integer.valueOf(numbers[0]) >= 30 && !shouldHideAds()) {
                    showMessageDialog(FavoritesActivity.this, getString(R.string.need_money));
                } else {
                    setWebViewShowing(FavoritesActivity.this, true);
                    listView.setVisibility(ListView.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    String  pageUrl =buildPageUrl(Integer.valueOf(numbers[0]), Integer.valueOf(numbers[1]));
                    webView.loadUrl(pageUrl);
                }
            };
            removeButton.setOnClickListener(removeFromFav);
            // The details icon is shown only when the downloadTranslation resource flag is true.
            infoTrack.setVisibility(getResources().getBoolean(R.bool.downloadTranslation)
                    ? ImageView.VISIBLE: ImageView.GONE);
            infoTrack.setOnClickListener(showTrackInfo);
            // Both branches set a background because a recycled row may still carry the highlight
            // from another position.
            if(getFavoritePosition(FavoritesActivity.this) == position){
                view.setBackgroundResource(R.color.list_style_selector_favorite);
            }else{
                view.setBackgroundResource(R.color.list_style_selector);
            }
            return view;
        }
    }


    /**
     * Слушатель кнопки play
     */
    private View.OnClickListener playButtonListener = (view) -> {

        // Toggles playback of the favorites list. A playing track is paused and its notification
        // hidden; otherwise the list plays from the cursor. The drawable follows the state:
        // paws_blue while playing, paws while paused. A press does nothing until the service is
        // bound.
        Log.d("ZDNPLX_FAV", "playButtonListener");
        if(isServiceBound){
            Log.d("ZDNPLX_FAV", "playButtonListener isBound = " +isServiceBound);
            if(playerService.isPlaying()){
                Log.d("ZDNPLX_FAV", "playButtonListener playing "+playerService.isPlaying());
                shareButton.setBackgroundResource(R.drawable.paws);
                playerService.pauseAndHideNotification();
            }else{
                Log.d("ZDNPLX_FAV", "playButtonListener playing "+playerService.isPlaying());
                shareButton.setBackgroundResource(R.drawable.paws_blue);
                playerService.playTracks(positionInFavoriteList, favoriteSounds);
                updateLoadingState();
            }
        }
    };

    /**
     * Перезапускает воспроизведение с текущей дорожкой/аудио
     */
    private void reloadCurrentSound()
    {
        // Runs after the cursor moves. The redraw and refreshContent come first, so the highlight
        // and the pack and sound fields match the new cursor. A playing service then restarts at
        // the new row; a stopped or paused one is stopped and shows the paused drawable.
        listView.invalidateViews();
        refreshContent();
        if(isServiceBound){
            if(playerService.isPlaying()){
                playerService.stopPlayback();
                shareButton.setBackgroundResource(R.drawable.paws_blue);
                playerService.playTracks(positionInFavoriteList, favoriteSounds );
                updateLoadingState();
            }else{
                playerService.stopPlayback();
                shareButton.setBackgroundResource(R.drawable.paws);
            }
        }
    }

    /**
     * BroadcastReceiver для обновления текущей позиции в избранном
     */
    private BroadcastReceiver favoriteUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Accepts only the favorites update action. It drops broadcasts without extras and
            // ignores positions outside favoriteSounds, so the cursor always stays a valid index
            // into the list.
            String action = intent.getAction();
            if(action.equals("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT")){
                Bundle extras = intent.getExtras();
                if(extras != null) {
                    int newFavoritePosition = extras.getInt(EXTRA_FAVORITE_POSITION);
                    if(favoriteSounds == null || newFavoritePosition < 0
                            || newFavoritePosition >= favoriteSounds.length) {
                        return;
                    }
                    setPositionInFavoriteList(FavoritesActivity.this,  newFavoritePosition);
                    listView.invalidateViews();
                    updateLoadingState();
                    Log.d("ZDNPLX_MEDIA", "positionInFavoriteList=" + positionInFavoriteList);
                }
            }
        }
    };

    /**
     * With an empty list, packIndex and positionInList keep their earlier values.
     */
    @Override
    public void refreshContent()
    {
        if(favoriteSounds.length>0) {
            String[] numbers = favoriteSounds[ positionInFavoriteList].replaceAll("\\D+", " ").trim().split(" ");
            packIndex =Integer.valueOf(numbers[0]);
            positionInList = Integer.valueOf(numbers[1]);
        }
    }

    @Override
    public void initLayout(){
        setContentView(R.layout.activity_favorites);
    }

    /**
     * Moves forward with wrap-around: with three favorites, position 2 becomes 3, which resets to
     * 0.
     */
    public void nextSound(View view)
    {
        positionInFavoriteList++;
        if(positionInFavoriteList>= favoriteSounds.length) positionInFavoriteList = 0;
        reloadCurrentSound();
    }

    /**
     * Moves back with wrap-around: with three favorites, position 0 becomes -1, which is set to 2.
     */
    public void previousSound(View view)
    {
        positionInFavoriteList--;
        if(positionInFavoriteList< 0) positionInFavoriteList = favoriteSounds.length - 1;
        reloadCurrentSound();
    }

    /**
     * Closes the details page first and shows the list again; only a back press while the list is
     * showing leaves the screen.
     */
    @Override
    public void onBackPressed()
    {
        if(showingWebView){
            showingWebView = false;
            listView.setVisibility(ListView.VISIBLE);
            webView.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Set<String> defaultSet = new HashSet<String>(100);
        // The stored set is copied into a new HashSet because SharedPreferences does not allow
        // editing the instance that getStringSet returns; removals change this copy and save it
        // back.
        itemSet = new HashSet<>(prefs.getStringSet("favorites", defaultSet));
        // The array has to be filled before the adapter is attached, since getCount reads its
        // length.
        updateFavoriteList(itemSet);
        adapter = new FavoritesAdapter(this);
        listView = findViewById(R.id.listFavorites);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        shareButton.setOnClickListener(playButtonListener);

        //hiding buttons
        ImageButton rateFitButton = findViewById(R.id.pati);
        rateFitButton.setVisibility(ImageButton.GONE);
        ImageButton selectFitButton = findViewById(R.id.selectFitButton);
        selectFitButton.setVisibility(ImageButton.GONE);

        // Listens for position changes at priority 5; from TIRAMISU on, the registration passes
        // the exported flag.
        updateFilter = new IntentFilter("com.garvevik.audiosoundsprojects.FAVORITE_UPDATE_EVENT");
        updateFilter.setPriority(5);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(favoriteUpdateReceiver, updateFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(favoriteUpdateReceiver, updateFilter);
        }

        Log.d("ZDNPLX_FAV", "FavoritesActivity isBound = "+isServiceBound);

        refreshProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        unregisterReceiver(favoriteUpdateReceiver);
    }
}
