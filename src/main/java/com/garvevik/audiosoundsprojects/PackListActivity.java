/*
 * Shows the app's packs in a list with native ad rows mixed in, and lets the user download, delete
 * or open a pack. onCreate works out the selected pack, registers a download-complete receiver,
 * attaches PackAdapter to the list, then runs the rate, remove-ads and daily-verse steps. A
 * download click goes through DownloadTracker, whose activeDownloads map links a download ID to a
 * pack index. The receiver unzips each finished download, removes its map entry and redraws the
 * list. The receiver registered in onCreate is unregistered in onDestroy, so those two calls must
 * stay paired.
 */
package com.garvevik.audiosoundsprojects;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import j6.DownloadTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Subclasses supply initContentView. It runs in onCreate before any view lookup, so the layout it
 * sets must contain exo_container_linear_layout and paragraphs.
 */
public abstract class PackListActivity extends AbstractMainActivity {
    protected static String contentTag = "ZDNPLX_CONTENT";

    /**
     * Created in onCreate. The adapter and the receiver both call it, so neither may run before
     * onCreate.
     */
    private DownloadTracker packDownloader;
    /**
     * Preference key for the time in milliseconds when the remove-ads dialog was last shown. A
     * value of -1 means it has never been shown.
     */
    public  static String lastSuggestionDateKey = "LAST_SUGGESTION_REMOVE_ADS_DATE";
    /**
     * Counts list clicks for this activity instance. It is passed to maybeShowInterstitial before
     * it is incremented, so the first click passes 0.
     */
    private int clickCount = 0;


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // adjustForAds turns a list position, which counts ad rows, into a pack index. The
            // stored packIndex drives the row highlight and the pack that showContent opens.
            packIndex = adjustForAds(position);
            maybeShowInterstitial(clickCount);
            clickCount++;
        }
    };


    /**
     * List positions mix pack rows and ad rows. With first = number_of_first_packs and interval =
     * interval_packs, ads sit at first, first+interval, and so on, with one position for each
     * loaded native ad. For example, first=3, interval=5 and 2 ads put ads at 3 and 8. Position 13
     * fits the pattern but fails 13 < 3+5*2, so it is a pack row.
     */
    public class PackAdapter extends BaseAdapter {

        Context context;

        final int viewTypeItem = 0;
        final int viewTypeAd = 1;

        public PackAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getViewTypeCount() {
            // Two view types make ListView recycle a convertView only into a row of the same type.
            // An ad layout therefore never reaches the pack-row code, and a pack row never reaches
            // populateAdView.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if ( (position - getResources().getInteger(R.integer.number_of_first_packs)) % getResources().getInteger(R.integer.interval_packs) == 0
                    && (position - getResources().getInteger(R.integer.number_of_first_packs) >= 0)
                    && (position < getResources().getInteger(R.integer.number_of_first_packs) + getResources().getInteger(R.integer.interval_packs) * nativeAds.size() ) )
                return viewTypeAd;
            else
                return viewTypeItem;
        }

        @Override
        public int getCount() {
            // When there are fewer packs than number_of_first_packs, no ad row fits, so the count
            // is just the pack count.
            if (getResources().getStringArray(R.array.packs).length < getResources().getInteger(R.integer.number_of_first_packs))
                return getResources().getStringArray(R.array.packs).length;
            else {
                // Otherwise one ad row is added per full interval, plus one, capped at the number
                // of loaded ads. Example: 20 packs, first=3, interval=5 gives (20-3)/5 = 3. With 5
                // ads that makes 20+3+1 = 24 rows. With 2 ads the cap applies, giving 20+2 = 22
                // rows.
                if ((getResources().getStringArray(R.array.packs).length - getResources().getInteger(R.integer.number_of_first_packs)) / getResources().getInteger(R.integer.interval_packs) < nativeAds.size())
                    return getResources().getStringArray(R.array.packs).length + (getResources().getStringArray(R.array.packs).length - getResources().getInteger(R.integer.number_of_first_packs)) / getResources().getInteger(R.integer.interval_packs) + 1;
                else
                    return getResources().getStringArray(R.array.packs).length + nativeAds.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // No data object backs a row, so the position itself serves as the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * An already downloaded pack gets a delete confirmation. Otherwise the download starts and
         * the icon is swapped for a progress bar at once. The receiver redraws the row when the
         * download finishes.
         */
        private void onDownloadClick(final String numberString, int position, String zipFileName, ImageView downloadIcon, ProgressBar progressBar, View rowView) {
            if (packDownloader.isPackDownloaded(numberString)) {

                new AlertDialog.Builder(PackListActivity.this, R.style.AlertDialogCustom)

                        // Set Alert Title
                        .setTitle(getResources().getStringArray(R.array.packs)[adjustForAds(position)])

                        // Set Dialog Message
                        .setMessage(R.string.delete_accom)

                        // Positive button
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> deletePack(numberString, dialog, which))

                        // Negative Button
                        .setNegativeButton(android.R.string.no, null).create().show();

            }
            else {
                // DownloadTracker is handed the pack index, which is what activeDownloads stores
                // as its value.
                packDownloader.downloadPack(adjustForAds(position), getString(R.string.accompaniment_number_prefix), zipFileName);
                downloadIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Receives numberString, so the folder removed is named by the pack number without ".zip",
         * inside the app's external Music directory. Redrawing the list switches the icon back to
         * download.
         */
        private void deletePack(String zipFileName, DialogInterface dialog, int which) {
            File rootFile = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), zipFileName);
            packDownloader.deletePackFolder(rootFile);
            listView.invalidateViews();
            return;

        }



        /**
         * Reuses a recycled ad view or inflates the ad layout. adCountBefore(position) picks which
         * loaded ad to show. When no ads are loaded, the inflated layout is returned unfilled.
         */
        public View populateAdView(int position, View convertView) {
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.ad_pack_item, null);
            }
            if (nativeAds.size() > 0) {
                NativeAd nativeAd = nativeAds.get(adCountBefore(position));
                NativeAdView adView = convertView.findViewById(R.id.ad_view);

                // Set other ad assets.
                ImageView imageView = adView.findViewById(R.id.ad_app_icon);
                NativeAd.Image nativeAdImage = nativeAd.getIcon();
                // Ads without an icon hide the image view, so a recycled view does not keep a
                // previous ad's icon.
                if (nativeAdImage != null) {
                    imageView.setImageDrawable(nativeAdImage.getDrawable());
                    imageView.setVisibility(View.VISIBLE);
                } else imageView.setVisibility(View.GONE);

                adView.setIconView(imageView);

                TextView textView = adView.findViewById(R.id.ad_headline);
                textView.setText(nativeAd.getHeadline());
                adView.setHeadlineView(textView);

                textView = adView.findViewById(R.id.ad_body);
                textView.setText(nativeAd.getBody());
                adView.setBodyView(textView);

                textView = adView.findViewById(R.id.ad_call_to_action);
                textView.setText(nativeAd.getCallToAction());
                adView.setCallToActionView(textView);

                // setNativeAd comes after every asset view is registered, so the SDK binds the ad
                // to the complete set of views.
                adView.setNativeAd(nativeAd);

            }

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            int type = getItemViewType(position);

            switch (type) {
                case viewTypeItem:
                    if (convertView == null) {
                        LayoutInflater inflater = getLayoutInflater();
                        view = inflater.inflate(R.layout.row, null);
                    } else {
                        view = convertView;
                    }
                    TextView title = view.findViewById(R.id.title);
                    title.setText(getResources().getStringArray(R.array.packs)[adjustForAds(position)]);
                    ;
                    TextView copyrightNote = view.findViewById(R.id.copyright);
                    // Pack numbers below 40 get an empty note. From 40 on, the public-domain note
                    // appears only for the bible theme; otherwise the note is empty.
                    if (adjustForAds(position) + 1 + getResources().getInteger(R.integer.accompaniment_number_prefix) < 40)
                        copyrightNote.setText("");
                    else {
                        if (getString(R.string.theme).equalsIgnoreCase("bible"))
                            copyrightNote.setText(getString(R.string.public_domain_accompaniments_note));
                        else
                            copyrightNote.setText("");
                    }

                    ImageView downloadIcon = view.findViewById(R.id.download_icon);
                    ImageView doneIcon = view.findViewById(R.id.done_icon);
                    ProgressBar progressBar = view.findViewById(R.id.pb);
                    // Hidden first because a recycled row may still show a progress bar from
                    // another pack.
                    progressBar.setVisibility(View.GONE);


                    if (packIndex == adjustForAds(position)) {
                        view.setBackgroundResource(R.drawable.rounded_rect_selected);
                    } else {
                        view.setBackgroundResource(R.drawable.rounded_rect);
                    }
                    // The file name is the pack index + 1 + the prefix integer. For example, index
                    // 4 with prefix 10 gives "15.zip", and numberString becomes "15".
                    final String zipFileName = (adjustForAds(position) + 1 +
                                    getResources().getInteger(R.integer.accompaniment_number_prefix)
                            + ".zip");
                    final String numberString = "" + (adjustForAds(position) + 1 +
                            getResources().getInteger(R.integer.accompaniment_number_prefix));
                    // Download and delete controls exist only for the bible theme when
                    // use_google_cloud_for_all_18 is false. In every other case the done icon is
                    // shown instead.
                    if (getString(R.string.theme).equalsIgnoreCase("bible") &&
                            !getResources().getBoolean(R.bool.use_google_cloud_for_all_18)) {
                        // activeDownloads maps download IDs to pack indexes, so a matching value
                        // means this pack is still downloading and the row shows the progress bar.
                        if (packDownloader.activeDownloads.containsValue(adjustForAds(position))) {
                            downloadIcon.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        } else {

                            downloadIcon.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            if (packDownloader.isPackDownloaded(numberString))
                                downloadIcon.setImageResource(R.drawable.ic_delete_black_24dp);
                            else  downloadIcon.setImageResource(R.drawable.ic_file_download_black_24dp);

                        }


                    }
                    else doneIcon.setVisibility(View.VISIBLE);
                    // The listener is set again on every getView call, so a recycled row acts on
                    // the pack it now shows, not the one it was built for.
                    downloadIcon.setOnClickListener(v -> onDownloadClick(numberString, position, zipFileName, downloadIcon, progressBar, v));

                    break;

                case viewTypeAd:
                    view = populateAdView(position, convertView);
                    break;
            }

            return view;
        }

    }

    @Override
    public void initLayout() {
        // Set before setContentView so the base class sees ads as enabled while the layout is
        // built.
        mobileAdsEnabled = true;
        setContentView(R.layout.activity_accompaniments_list);
    }

    /**
     * Handles every DownloadManager completion. IDs missing from activeDownloads skip the unzip
     * and cleanup, but the list is still redrawn.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        /**
         * Receives the download complete broadcast and unzips it
         * @param context Context
         * @param intent Intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(contentTag, "onComplete download ");
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.d(contentTag, "complete download id = " + referenceId);
            File destination = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            Integer pack = packDownloader.activeDownloads.get(referenceId);
            if (pack != null) {
                Log.d(contentTag, "onComplete pack = " + pack);
                // Built with the same formula as the adapter, so the name matches the file that
                // was downloaded.
                String zipFileName = (pack + 1 + getResources().getInteger(R.integer.accompaniment_number_prefix) + ".zip");
                if (destination != null) {
                    File rootFile = new File(destination, zipFileName);
                    try {
                        // On an unzip failure the partly written pack folder is removed. The entry
                        // is still removed and the zip deleted, so the pack shows as not
                        // downloaded and can be downloaded again.
                        packDownloader.unzip(rootFile, destination);
                    } catch (IOException e) {
                        Log.d(contentTag, "IOException -> " + e.getStackTrace());
                        packDownloader.deletePackFolder(new File(destination, zipFileName.replace(".zip", "")));
                    }
                }
                // Runs whether the unzip succeeded or failed, and also when the Music directory is
                // null. In those cases the pack stops showing as in progress.
                packDownloader.activeDownloads.remove(referenceId);
                packDownloader.deleteZip(zipFileName);
            }

            // The redraw switches the row from the progress bar to the delete or download icon.
            listView.invalidateViews();
        }
    };


    /**
     * Called in onCreate right after the single-pack check and before the list is set up.
     */
    protected abstract void initContentView();


    /**
     * The positive button of the remove-ads suggestion leads to showInfoDialog. The dialog and
     * button arguments are ignored.
     */
    private void onRemoveAdsConfirmed(@SuppressWarnings({"UnusedParameters"}) DialogInterface dialog, @SuppressWarnings({"UnusedParameters"}) int whichButton)
    {

        showInfoDialog();
    }

    /**
     * Reads an asset file line by line and stops at the first line containing the verse span
     * prefix for verseNumber. It returns an empty string when no line matches, or when the file
     * cannot be opened or read.
     */
    private String findVerseText(int verseNumber, String fileName) {
        String verseText = "";
        String searchString = "<span class=\"verse\" id=\"" + verseNumber;
        Log.d(contentTag, "searchString = " + searchString);

        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(getAssets().open(fileName)));
            String mLine;

            while ((mLine = in.readLine()) != null) {
                if (mLine.contains(searchString)) {
                    // The verse-number span is stripped first, so the parsed text holds only the
                    // verse body. The rest goes to Jsoup.parse, and text() of the result becomes
                    // the verse text.
                    mLine = mLine.replaceFirst("<span class=\"verse\" id=\"" + verseNumber + "\">" + verseNumber + "</span>", "");
                    Log.d(contentTag, "mLine = " + mLine);
                    Document doc = Jsoup.parse(mLine);
                    Log.d(contentTag, "span.text() = " + doc.text());
                    verseText = doc.text();
                    break;

                }

            }
        } catch (IOException e) {
        } finally {
            // The reader is closed in finally, so it is released on the found, not-found and error
            // paths alike.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return verseText;
    }

    /**
     * Runs at most once a day. The stored stamp is the year and day of year joined by a dash, and
     * it is compared with today's. It picks a random pack and a random chapter, and uses the day
     * of the month as the verse number. For example, randomPack 2 and pick 6 read
     * "bible/pack3/t7.html", and the source reads "<book> 7:<day>".
     */
    private void pickDailyVerse() {
        String previousDateOfVerseCreation = prefs.getString(dateOfVerseCreationKey, "");
        String todayCreationDate = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.DAY_OF_YEAR);
        Log.d(contentTag, "dateOfVerseCreation = " + previousDateOfVerseCreation);
        Log.d(contentTag, "todayCreationDate = " + todayCreationDate);

        if (!todayCreationDate.equalsIgnoreCase(previousDateOfVerseCreation) ) {
            if (getResources().getBoolean(R.bool.daily_verse_allowed) &&
                    getString(R.string.theme).equalsIgnoreCase("bible") &&
                    !getResources().getBoolean(R.bool.skip_daily_verse)) {

                int randomPack = new Random().nextInt(getResources().getStringArray(R.array.packs).length);
                int packSoundsArrayId = getSoundsArrayId(randomPack);
                int pick = new Random().nextInt(getResources().getStringArray(packSoundsArrayId).length);
                int verseNumber = calendar.get(Calendar.DAY_OF_MONTH);
                String dailyText;
                String book = getResources().getStringArray(R.array.packs)[randomPack];
                dailyText = book + " " + (pick + 1) + ":" + verseNumber;
                String path = "bible/pack" + (randomPack + 1) + "/t" + (pick + 1) + ".html";
                String verseUrl = "file:///android_asset/bible/pack" + (randomPack + 1) + "/t" + (pick + 1) + ".html";
                Log.d(contentTag, "path = " + path);
                String verseText = findVerseText(verseNumber, path);
                // No such verse in the picked chapter: pick again
                if (verseText.isEmpty())
                    pickDailyVerse();
                else
                {
                    // The date stamp is saved only together with a found verse. Until then, every
                    // later call tries again.
                    prefs.edit().putString(verseOfTheDayKey, verseText).apply();
                    prefs.edit().putString(dateOfVerseCreationKey, todayCreationDate).apply();
                    prefs.edit().putString(verseUrlKey, verseUrl).apply();
                    prefs.edit().putString(verseSourceKey, dailyText).apply();
                }
            }

        }

    }

    /**
     * Records the first launch time if it is missing. It then counts whole days since the last
     * suggestion, or since the first launch if no suggestion was ever shown. Integer division
     * truncates, so 47 hours counts as 1 day. The dialog appears only when that count exceeds
     * days_after_suggestion_to_remove_ads and launchCount differs from controlCount.
     */
    public void showRemoveAdsSuggestion() {
        Log.d(contentTag, "showSuggestionToRemoveAdsDialog isRemoveAds" + shouldHideAds());
        if (prefs.getLong(firstLaunchDateKey, -1) == -1)
            prefs.edit().putLong(firstLaunchDateKey, Calendar.getInstance().getTimeInMillis()).apply();
        if (!shouldHideAds()) {
            long currentDate = Calendar.getInstance().getTimeInMillis();
            long firstLaunchDate = prefs.getLong(firstLaunchDateKey, currentDate);
            long lastSuggestionDate = prefs.getLong(lastSuggestionDateKey, -1);
            long days;
            if (lastSuggestionDate != -1) {
                Log.d(contentTag, "showSuggestionToRemoveAdsDialog lastSuggestionDate" + lastSuggestionDate);
                days = (currentDate - lastSuggestionDate) / 1000 / 60 / 60 / 24;
            } else {
                Log.d(contentTag, "showSuggestionToRemoveAdsDialog firstLaunchDate" + firstLaunchDate);
                days = (currentDate - firstLaunchDate) / 1000 / 60 / 60 / 24;
            }
            if (days > getResources().getInteger(R.integer.days_after_suggestion_to_remove_ads) && launchCount != controlCount) {
                Log.d(contentTag, "showSuggestionToRemoveAdsDialog");
                // Saved before the dialog is shown, so the next waiting period starts now whatever
                // the user answers.
                prefs.edit().putLong(lastSuggestionDateKey, currentDate).apply();

                new AlertDialog.Builder(this, R.style.AlertDialogCustom)

                        .setTitle(R.string.ad_suggestion)
                        .setMessage(R.string.remove_ads_suggestion_response)

                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> onRemoveAdsConfirmed(dialog, which)).create().show();
            }
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packIndex = extras.getInt("packNumber", 0);
        }

        // A packNumber extra of 0 cannot be told apart from a missing one, so both fall back to
        // the last saved pack.
        if (packIndex == 0) packIndex = prefs.getInt(lastPackKey, 0);



        // With only one pack, the player opens directly on sound 0. This activity still finishes
        // its own setup afterwards.
        if (getResources().getStringArray(R.array.packs).length == 1) {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra(packSoundNumberKey, 0);
            startActivity(intent);
        }

        initContentView();
        findViewById(R.id.exo_container_linear_layout).setVisibility(View.GONE);
        Log.d(contentTag, "lifecycle onCreate packNumber = " + packIndex);
        packDownloader = new DownloadTracker(this);
        // On API 33 and later a receiver needs an export flag. Exported lets the system
        // DownloadManager broadcast reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        else registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        adapter = new PackAdapter(this);

        listView = findViewById(R.id.paragraphs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setSelection(packIndex);
        showRateDialog();
        showRemoveAdsSuggestion();
        pickDailyVerse();
        // Incremented after the remove-ads check uses it. onDestroy saves it to preferences.
        launchCount++;

    }

    @Override
    public void showContent(View view) {

        Log.d(contentTag, "lifecycle showContent packNumber = " + packIndex);

        final Intent intent = new Intent(this, ContentActivity.class);
        // CLEAR_TOP reuses a ContentActivity already in the task and clears the activities above
        // it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("packNumber", packIndex);
        startActivity(intent);

    }


    /**
     * Handles permission request for reading external storage.
     * @param requestCode int
     * @param permissions String[]
     * @param grantResults int[]
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Both outcomes are only logged; nothing else changes with the result.
        switch (requestCode) {

            case 33: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d(contentTag, "onRequestPermissionsResult PERMISSION GRANTED READ_EXTERNAL_STORAGE");

                } else {

                    Log.d(contentTag, "onRequestPermissionsResult PERMISSION DENIED READ_EXTERNAL_STORAGE");

                }
                return;
            }

        }
    }


    @Override
    public void onBackPressed() {

        Log.d(contentTag, "lifecycle onBackPressed");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press, which only closes the drawer.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else if (isAdAllowed())
        {
            if (canRequestAds()) {

            } else
                super.onBackPressed();
        }
        else
            super.onBackPressed();


    }
    @Override
    public void onResume() {
        super.onResume();

        // Reloads the last saved pack, replacing any index set from the intent in onCreate. The
        // list is then redrawn so the highlight follows it.
        packIndex = prefs.getInt(lastPackKey, 0);

        Log.d(contentTag, "lifecycle onResume");

        Log.d(contentTag, "onResume packNumber = " + packIndex);
        listView.invalidateViews();
        listView.setSelection(packIndex);

    }
    @Override
    public void onPause() {

        super.onPause();

        Log.i(contentTag, "lifecycle onPause");
    }


    @Override
    protected void onDestroy() {
        Log.d(contentTag, "lifecycle onDestroy packNumber " + packIndex);
        super.onDestroy();
        // Persists the incremented launch count for the next launch.
        prefs.edit().putInt(launchNumberKey, launchCount).apply();
        // Pairs with the registration in onCreate. Without it the receiver would leak past this
        // activity.
        unregisterReceiver(downloadReceiver);

    }

}
