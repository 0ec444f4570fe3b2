/*
 * Queues pack zip downloads with the system DownloadManager into the app's external music folder,
 * then offers the steps that follow: unzipping, deleting the zip and deleting an unpacked folder
 * recursively. A pack counts as downloaded only once a directory named by its number exists in the
 * music folder, so isPackDownloaded turns true only after something creates that directory. The
 * shared activeDownloads map ties each enqueued id to its pack index so a completion handler can
 * tell which pack finished; nothing in this class removes entries.
 */
package j6;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import common.R;

/**
 * Downloads pack zips into the app's music folder and unpacks them there, one folder per pack
 * number, where the player looks for them.
 */
public class DownloadTracker {
    /** Running downloads: download id to pack index. */
    public final Map<Long, Integer> activeDownloads = new HashMap<>();
    private final Context context;

    public DownloadTracker(Context context) {
        this.context = context;
    }

    private File musicFolder() {
        return context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
    }

    public boolean isPackDownloaded(String packNumber) {
        return new File(musicFolder(), packNumber).isDirectory();
    }

    /** Asks the DownloadManager for the pack's zip; zipFileName already holds the prefixed number. */
    public void downloadPack(int packIndex, String numberPrefix, String zipFileName) {
        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(context.getString(R.string.packs_download_link) + zipFileName))
                        .setTitle(context.getResources().getStringArray(R.array.packs)[packIndex])
                        .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_MUSIC, zipFileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned by enqueue is the key that the map and any completion broadcast share.
        activeDownloads.put(manager.enqueue(request), packIndex);
    }

    public void unzip(File zipFile, File destination) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            // Each entry name is resolved against destination as it stands, so nested paths in the
            // zip are recreated beneath it.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(destination, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent directories are made first because a zip may list a file before, or
                // without, its directory entry.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, which ends the copy for
                    // that file.
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    public void deleteZip(String zipFileName) {
        new File(musicFolder(), zipFileName).delete();
    }

    public void deletePackFolder(File folder) {
        // listFiles returns null for a plain file or an unreadable folder, so recursion stops
        // there and only the delete runs.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deletePackFolder(child);
            }
        }
        // Children are removed first because File.delete removes a directory only when it is
        // empty.
        folder.delete();
    }
}
