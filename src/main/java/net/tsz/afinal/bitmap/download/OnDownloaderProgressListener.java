/*
 * Callback for download progress, giving the amount done against the total size.
 */
package net.tsz.afinal.bitmap.download;

public interface OnDownloaderProgressListener {
    void onDownloadProgress(int progress, int totalSize);
}
