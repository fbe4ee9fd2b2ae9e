/*
 * A ViewPager that downloads a remote PDF into the app cache directory as soon as it is
 * constructed. Each constructor stores the context and listener first, then init derives a cache
 * file name from the URL and starts the download. The pager registers itself as the downloader's
 * listener and forwards each progress, success and failure callback to the stored listener. This
 * class sets no adapter, so showing the downloaded pages is left to that listener.
 */
package com.alrorel.englishdeep.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.alrorel.englishdeep.R;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.remote.DownloadFileUrlConnectionImpl;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;

public class RemotePDFViewPager extends ViewPager implements DownloadFile.Listener {

    protected Context context;
    protected DownloadFile downloadFile;
    /**
     * Receives every forwarded download callback; it must be set before init runs.
     */
    protected DownloadFile.Listener listener;

    public RemotePDFViewPager(Context context, String remoteUrl, DownloadFile.Listener listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one, normally the main thread.
        init(new DownloadFileUrlConnectionImpl(context, new Handler(), this), remoteUrl);
    }

    /**
     * Accepts a ready-made downloader, e.g. a test double; the pager is not attached to it as
     * listener here, so callbacks reach this pager only if that downloader was built with it.
     */
    public RemotePDFViewPager(Context context, DownloadFile downloadFile, String remoteUrl, DownloadFile.Listener listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        init(downloadFile, remoteUrl);
    }

    /**
     * Used for XML inflation. A download starts only if the layout supplies a non-empty remote
     * URL. Its download callbacks go to a NullListener.
     */
    public RemotePDFViewPager(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        this.listener = new NullListener();

        init(set);
    }

    private void init(DownloadFile downloadFile, String remoteUrl) {
        setDownloader(downloadFile);
        // Two URLs that yield the same extracted name share one cache file.
        File file = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(remoteUrl));
        downloadFile.download(remoteUrl, file.getAbsolutePath());
    }

    private void init(AttributeSet set) {
        if (set != null) {
            TypedArray array = context.obtainStyledAttributes(set, R.styleable.PDFViewPager);
            String remoteUrl = array.getString(R.styleable.PDFViewPager_pdfRemoteUrl);
            // With a missing or empty attribute nothing downloads and downloadFile stays null.
            if (remoteUrl != null && remoteUrl.length() > 0) {
                init(new DownloadFileUrlConnectionImpl(context, new Handler(), this), remoteUrl);
            }
            // Releases the styled attributes whether or not a download was started.
            array.recycle();
        }
    }

    public void setDownloader(DownloadFile downloader) {
        // Only stores the reference; it neither cancels nor restarts a download already in
        // progress.
        this.downloadFile = downloader;
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        listener.onSuccess(url, destinationPath);
    }

    @Override
    public void onFailure(Exception e) {
        listener.onFailure(e);
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        listener.onProgressUpdate(progress, total);
    }

    /**
     * No-op callbacks, used by the XML constructor where no listener can be passed.
     */
    public class NullListener implements DownloadFile.Listener {
        @Override
        public void onSuccess(String url, String destinationPath) {
        }

        @Override
        public void onFailure(Exception e) {
        }

        @Override
        public void onProgressUpdate(int progress, int total) {
        }
    }
}
