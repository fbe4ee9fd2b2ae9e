/*
 * Plays a remote video in a full-window VideoView with a media controller. The file name comes
 * from the "audio_file" intent extra and is appended to a fixed upload URL. A progress indicator
 * stays visible until the player is prepared. Below Lollipop the screen closes at once and shows a
 * short "Video Not Supported" toast instead.
 */
package com.alrorel.englishdeep.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.alrorel.englishdeep.R;

public class VideoPlayerActivity extends AppCompatActivity {
    private static final String TAG = "VideoPlayerActivity";
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // let the window extend beyond the screen edges
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_video_player);
        // The activity keeps itself as its context, and initView uses it for the MediaController
        // and the toast.
        this.context = this;
        initView();
    }

    private void initView() {
        // The extra holds only a file name, so the full address is the upload base path plus that
        // name.
        String url = "http://lessons-host.example/admin/uploads/"+getIntent().getStringExtra("audio_file");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri videoUri = Uri.parse(url);
            final VideoView mVideoView = findViewById(R.id.videoView);
            mVideoView.setMediaController(new MediaController(context));
            mVideoView.setVideoURI(videoUri);
            mVideoView.requestFocus();
            // pb_video is hidden only when preparation completes, so the spinner covers the whole
            // buffering time.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    findViewById(R.id.pb_video).setVisibility(View.GONE);
                }
            });
            // VideoView records the start request and begins playback once the media is prepared,
            // so calling start straight after setVideoURI is enough.
            mVideoView.start();
        } else {
            finish();
            Toast.makeText(context, "Video Not Supported", Toast.LENGTH_SHORT).show();
        }
    }
}
