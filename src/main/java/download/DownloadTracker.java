package download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import common.R;

/**
 * Downloads single tracks into the app's music folder as "pack<N>s<file>", where the player
 * looks for them.
 */
public class DownloadTracker {
    /** Running downloads: download id to file name. */
    public final Map<Long, String> activeDownloads = new HashMap<>();
    private final Context context;

    public DownloadTracker(Context context) {
        this.context = context;
    }

    private static String localName(int pack, String fileName) {
        return "pack" + (pack + 1) + "s" + fileName;
    }

    private File localFile(int pack, String fileName) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), localName(pack, fileName));
    }

    public boolean isDownloaded(int pack, String fileName) {
        return localFile(pack, fileName).exists();
    }

    /** Asks the DownloadManager for the file from the pack's folder on the server. */
    public void startDownload(int pack, String folderName, String fileName) {
        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(context.getString(R.string.tracks_download_link)
                        + Uri.encode(folderName) + "/" + fileName))
                        .setTitle(folderName + " " + fileName)
                        .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_MUSIC, localName(pack, fileName));
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        activeDownloads.put(manager.enqueue(request), fileName);
    }

    public void deleteDownload(int pack, String fileName) {
        localFile(pack, fileName).delete();
    }
}
