/*
 * Plays one audio lesson while showing its PDF in a page viewer, both loaded from URLs built from
 * extras in the launching intent. onCreate runs initView, which registers a headset-plug receiver,
 * records the lesson in AppPreference, then sets up the PDF viewer, the MediaPlayer and the
 * download, share and favourite controls. The player prepares asynchronously, and its prepared
 * callback calls playAudio, which starts playback only while headphones are plugged and otherwise
 * shows a dialog. A Runnable reposted every 100 ms refreshes the position text and seek bar, and
 * the headset receiver's callbacks pause or resume playback. onDestroy unregisters the receiver,
 * cancels the Runnable and releases the player.
 */
package com.alrorel.englishdeep.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorel.englishdeep.R;
import com.alrorel.englishdeep.utility.AppPreference;
import com.alrorel.englishdeep.utility.HeadSetReceiver;
import com.alrorel.englishdeep.utility.PermissionUtils;
import com.alrorel.englishdeep.utility.RemotePDFViewPager;
import com.alrorel.englishdeep.utility.Utils;

import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements HeadSetReceiver.HardButtonListener so the receiver built in initView can call
 * stopPlayer and continuePlayer on this activity.
 */
public class MediaPlayerActivity extends AppCompatActivity
        implements HeadSetReceiver.HardButtonListener {
    private static final String TAG = "PlayerActivity";
    private MediaPlayer mediaPlayer;
    /**
     * Both values are milliseconds held as doubles. startTime is the last read playback position,
     * refreshed by UpdateSongTime and moved by doForward and doReverse. finalTime is the track
     * length, set only when playAudio starts the player.
     */
    private double startTime = 0;
    private double finalTime = 0;

    private Handler myHandler = new Handler();
    /**
     * Seek steps in milliseconds, so each forward or rewind tap moves five seconds.
     */
    private int forwardTime = 5000;
    private int backwardTime = 5000;
    private SeekBar seekbar;
    private TextView tvAudioTitle, tvDuration, tvCurrentDuration;
    //update seekbar

    private Runnable UpdateSongTime;

    private ImageView btnPlay;
    private ImageView btnPause;
    private ImageView btnForward;
    private ImageView btnRewind;
    /**
     * Set to 1 once playAudio has sized the seek bar. While it is 0, or while the bar's max is
     * still 0, playAudio sets the max to finalTime.
     */
    public int oneTimeOnly = 0;
    private RemotePDFViewPager remotePDFViewPager;

    private PDFPagerAdapter adapter;
    private Context context;
    private String pdfURL, audioURL, title, audioIdPk;
    /**
     * Becomes true only in the prepared callback. Until then playAudio shows the spinner instead
     * of starting playback.
     */
    private Boolean isAudioPrepared = false;
    private CheckBox cbFav;
    private HeadSetReceiver myReceiver;
    /**
     * Keeps showNoHeadPhoneError from stacking dialogs on repeated calls. It is cleared when the
     * dialog is dismissed.
     */
    private Boolean isErrorDialogVisible=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        context = this;
        initView();
    }

    private void initView() {
        Toolbar toolbar = Utils.setupToolbar(context, getString(R.string.txt_audio), false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        myReceiver = new HeadSetReceiver(this);
        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(myReceiver,receiverFilter);
        Intent intent = getIntent();
        // Each extra is appended to a fixed upload base path. A missing extra leaves the text null
        // at the end of the URL.
        pdfURL = "http://lessons.example/admin/uploads/" + intent.getStringExtra("pdf_file");
        audioURL = "http://lessons.example/admin/uploads/" + intent.getStringExtra("audio_file");
        title = intent.getStringExtra("title");
        audioIdPk = intent.getStringExtra("audioid_pk");
        cbFav = findViewById(R.id.cb_fav);


        btnForward = findViewById(R.id.tvAudioForward);
        btnPause = findViewById(R.id.tvAudioPause);
        btnPlay = findViewById(R.id.tvAudioPlay);
        btnRewind = findViewById(R.id.tvAudioRewind);

        tvCurrentDuration = findViewById(R.id.txtCurrentDuration);
        tvDuration = findViewById(R.id.txtDuration);
        tvAudioTitle = findViewById(R.id.tvAudioTitle);
        tvAudioTitle.setText(title);

        Log.d(TAG, "initView: pdful -" + pdfURL + " audio - " + audioURL);

        //Tracking
        AppPreference.getInstance(context).setAudioidPk(audioIdPk);
        // Stores the current lesson's id, title and raw file names (not the full URLs) in
        // AppPreference.
        AppPreference.getInstance(context).setAudioTitle(title);
        AppPreference.getInstance(context).setAudioPdf(intent.getStringExtra("pdf_file"));
        AppPreference.getInstance(context).setAudioUrl(intent.getStringExtra("audio_file"));
        // Order matters here. setAudioPlayer attaches listeners to the buttons looked up above,
        // and the PDF and favourite setup need pdfURL and audioIdPk already read.
        setPdfViewer();
        setAudioPlayer();
        onClicks();

    }

    private void setAudioPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            // prepareAsync returns at once. The listener set just after it fires when preparation
            // finishes, and playAudio then starts playback if headphones are plugged.
            mediaPlayer.setDataSource(audioURL);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    isAudioPrepared = true;
                    playAudio();

                }
            });

            // Formats the position as minutes and leftover seconds. For 125000 ms, toMinutes gives
            // 2 and toSeconds gives 125, and 125 minus 120 leaves 5, so the text reads 2 min, 5
            // sec.
            UpdateSongTime = new Runnable() {

                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        startTime = mediaPlayer.getCurrentPosition();

                        mediaPlayer.getDuration();
                        tvCurrentDuration.setText(String.format("%d min, %d sec",
                                TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                                TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))
                        ));

                        seekbar.setProgress((int) startTime);

                    }
                    // Reposts even when mediaPlayer is null, so only removeCallbacks in onDestroy
                    // ends the loop.
                    myHandler.postDelayed(this, 100);
                }
            };

        } catch (Exception e) {
            // Any setup failure, such as setDataSource rejecting the URL, is printed and reported
            // with a generic error. The button wiring below still runs.
            e.printStackTrace();
            Utils.showSomethingWentWrongError(context);
        }
        seekbar = findViewById(R.id.seekBar);
        // The bar only displays progress; seeking goes through the forward and rewind buttons.
        seekbar.setClickable(false);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio();
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAudio();
            }


        });
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doForward();
            }
        });
        btnRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doReverse();
            }
        });

    }


    private void onClicks() {
        // Downloads the PDF only when the permission check passes. Otherwise it requests both
        // storage permissions with request code 1, which onRequestPermissionsResult handles.
        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return;
                }
                Utils.downloadFile(context, pdfURL);

            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.shareApp(context);
            }
        });
        // Favourites are stored as one comma-separated string of lesson ids, and the box starts
        // checked when audioIdPk is one of its entries. Entries are compared whole, so id 12 does
        // not match 123.
        String fav = AppPreference.getInstance(context).getFavorite();
        if (fav != null) {
            Log.d(TAG, "onBindViewHolder: id - " + fav + " audio - ," + audioIdPk + ",");
            List<String> favoriteList = Arrays.asList(AppPreference.getInstance(context).getFavorite().split(","));
            if (favoriteList.contains(audioIdPk)) {
                Log.d(TAG, "onBindViewHolder: cbFav 1 - true");
                cbFav.setChecked(true);
                Log.d(TAG, "onBindViewHolder: cbFav 2 - true");
            }
        }
        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not write back to preferences.
        cbFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                cbFav.setChecked(isChecked);
                if (isChecked) {
                    AppPreference.getInstance(context).setFavorite(audioIdPk);
                } else {
                    // Unchecking splits the stored string, drops the first entry equal to
                    // audioIdPk, joins the rest with Utils.joinString and saves the result via
                    // setInitFavorite. For example, 3,7,9 with id 7 leaves 3 and 9.
                    String[] favoriteList = AppPreference.getInstance(context).getFavorite().split(",");
                    List<String> list = new ArrayList<String>(Arrays.asList(favoriteList));
                    list.remove("" + audioIdPk);
                    String fav = Utils.joinString(list.toArray(new String[list.size()]));
                    AppPreference.getInstance(context).setInitFavorite(fav);
                }
            }
        });
    }

    /**
     * Stops and releases the player, then nulls the field so the update Runnable skips it
     * afterwards.
     */
    private void releasePlayer() {
        Log.d(TAG, "releasePlayer:  mediaplayer going to release");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }


    }

    /*
        PDf View
     */
    private void setPdfViewer() {
        // The viewer downloads the PDF. Only on success is an adapter built from the local file
        // and the pager added to the pdf container.
        remotePDFViewPager = new RemotePDFViewPager(context, pdfURL, new DownloadFile.Listener() {
            @Override
            public void onSuccess(String url, String destinationPath) {
                Log.d(TAG, "PDF Loaded Successfully");
                try {

                    adapter = new PDFPagerAdapter(context, destinationPath);
                    remotePDFViewPager.setAdapter(adapter);

                    ViewGroup layout = findViewById(R.id.pdf);
                    layout.addView(remotePDFViewPager);
                } catch (Exception e) {
                    // Adapter or layout failures are logged and shown in a short toast with the
                    // exception text.
                    Log.d(TAG, "onSuccess: exception" + e);
                    Toast.makeText(context, "exception " + e, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Download failures are only logged, and the PDF area stays empty.
                Log.d(TAG, "Failure in PDF loading exception - " + e);
            }

            @Override
            public void onProgressUpdate(int progress, int total) {
                Log.d(TAG, "PDF Loading Progress " + progress + " out of " + total);
            }
        });
        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances only while the pager has children and the current index is below the
                // adapter's page count.
                if (remotePDFViewPager.getChildCount() != 0 && remotePDFViewPager.getCurrentItem() < remotePDFViewPager.getAdapter().getCount())
                    remotePDFViewPager.setCurrentItem(remotePDFViewPager.getCurrentItem() + 1);
            }
        });
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back one page whenever the pager has children.
                if (remotePDFViewPager.getChildCount() > 0)
                    remotePDFViewPager.setCurrentItem(remotePDFViewPager.getCurrentItem() - 1);
            }
        });
    }

    /*
         Component Life cycle
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs in this order: headset events stop arriving, the position Runnable is
        // cancelled, and then the player is released.
        unregisterReceiver(myReceiver);
        myHandler.removeCallbacks(UpdateSongTime);
        releasePlayer();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Handles request code 1. It asks again for write access if that is still missing,
                // then downloads only when read access is granted; otherwise it asks for read
                // access again.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }


                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    Utils.downloadFile(context, pdfURL);

                }
                break;
        }
    }

    @Override
    public void stopPlayer() {
        // Called by the receiver when the headset is unplugged. It pauses playback, warning first
        // when no headphones are detected.
        pauseOnHeadphoneUnplug();
    }

    @Override
    public void continuePlayer() {
        // Called by the receiver when the headset is plugged in. It resumes through playAudio,
        // which rechecks the headset and preparation state.
        playAudio();
    }

    /*
      Audio
     */
    private void playAudio() {
        // Playback is gated twice: with no headphones the error dialog appears, and with an
        // unprepared player the spinner and a toast appear. If the player is already playing,
        // start is skipped but the labels, bar and buttons still refresh.
        if (Utils.isHeadphonesPlugged(context)) {
            if (isAudioPrepared) {
                Toast.makeText(getApplicationContext(), "Playing sound",
                        Toast.LENGTH_SHORT).show();
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    // Duration and position are read only when this call actually starts the
                    // player.
                    finalTime = mediaPlayer.getDuration();
                    startTime = mediaPlayer.getCurrentPosition();
                }
                // The seek bar's max becomes the track length in milliseconds, the same unit the
                // progress uses.
                if (oneTimeOnly == 0 || seekbar.getMax() == 0) {
                    seekbar.setMax((int) finalTime);
                    oneTimeOnly = 1;
                }

                tvDuration.setText(String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))
                ));

                tvCurrentDuration.setText(String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))
                ));

                seekbar.setProgress((int) startTime);
                // Starts the 100 ms refresh loop.
                myHandler.postDelayed(UpdateSongTime, 100);
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
                findViewById(R.id.pbAudio).setVisibility(View.GONE);
            } else {
                showProgress();
                Toast.makeText(context, "Audio is preparing ", Toast.LENGTH_SHORT).show();
            }
        } else {
            showNoHeadPhoneError();
        }
    }

    private void stopAudio() {

        if (mediaPlayer != null) {
            // Pauses rather than stops, so a later start resumes from the same position without
            // preparing again.
            mediaPlayer.pause();
        }
        btnPause.setVisibility(View.GONE);
        btnPlay.setVisibility(View.VISIBLE);
        findViewById(R.id.pbAudio).setVisibility(View.GONE);
    }

    private void doForward() {

        // Skips only when the target stays within the track. At startTime 58000 and finalTime
        // 60000, the target 63000 exceeds the length and nothing happens.
        if ((startTime + forwardTime) <= finalTime) {
            startTime = startTime + forwardTime;
            mediaPlayer.seekTo((int) startTime);

        }

    }

    private void doReverse() {
        // Rewinds only if the result stays above 0. From 4000 ms the jump is refused; from 7000 ms
        // it goes to 2000.
        if ((startTime - backwardTime) > 0) {
            startTime = startTime - backwardTime;
            mediaPlayer.seekTo((int) startTime);
        }

    }

    /**
     * The spinner replaces both the play and pause buttons while preparation is pending.
     */
    private void showProgress() {
        findViewById(R.id.pbAudio).setVisibility(View.VISIBLE);
        btnPlay.setVisibility(View.GONE);
        btnPause.setVisibility(View.GONE);
    }

    private void pauseOnHeadphoneUnplug() {
        // Playback is paused whether or not headphones are still detected. The snackbar and dialog
        // appear only when none are.
        if (!Utils.isHeadphonesPlugged(context)) {
            Utils.showSnackbar(context, "Please Connect Headphone");
            showNoHeadPhoneError();
        }
        stopAudio();
    }

    /**
     * Returns the builder when a dialog is shown, and null when one is already visible. The flag
     * is reset by both the cancel button and the dismiss listener.
     */
    private AlertDialog.Builder showNoHeadPhoneError() {
        if (!isErrorDialogVisible) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.layout_no_headphone, null);
            builder.setView(view);
            final AlertDialog alertDialog = builder.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    isErrorDialogVisible = false;
                }
            });
            alertDialog.show();
            isErrorDialogVisible = true;
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    isErrorDialogVisible=false;
                }
            });
            return builder;
        }
        return null;
    }
}
