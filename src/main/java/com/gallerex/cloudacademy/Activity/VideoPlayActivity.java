package com.gallerex.cloudacademy.Activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStyle;
import com.google.android.youtube.player.YouTubePlayerView;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.Utilities;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Hosts a chromeless YouTube player driven by its own play/pause icon, seek bar and remaining-time
 * label. It extends YouTubeBaseActivity because YouTubePlayerView has to live inside one.
 */
public class VideoPlayActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, View.OnTouchListener, View.OnClickListener {

    private YouTubePlayer mPlayer;
    private SeekBar mSeekBar;
    public YouTubePlayerView youTubePlayerView;
    public YouTubePlayer.OnInitializedListener onInitializedListener;
    TextView play_time;
    private Handler mHandler = null;
    ImageView play_video, ivFullScreen, ivSmallScreen;
    int pauseIconShown = 0;
    LinearLayout video_control;
    int currentPosition =0;
    String videoId, baseUrl;

    Button button;
    RelativeLayout rLayout;

    MediaPlayer mediaPlayer = new MediaPlayer();
    boolean playerClick = false;
    boolean fullscreen = false;
    Utilities utilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_video_play);

            videoId = getIntent().getStringExtra("videoURL");
            utilities = new Utilities(getApplicationContext());
            youTubePlayerView = findViewById(R.id.youtube_player);
            play_time = findViewById(R.id.play_time);
            play_video = findViewById(R.id.play_video);
            ivFullScreen = findViewById(R.id.ivFullScreen);
            video_control = findViewById(R.id.video_control);
            ivSmallScreen = findViewById(R.id.ivSmallScreen);
            button = findViewById(R.id.button);

            youTubePlayerView.setVisibility(View.VISIBLE);
            // loadJSONFromAsset returns "" when the asset cannot be read, so a read failure and an
            // empty file both end in the toast. The player is then never initialized, mPlayer
            // stays null, and every mPlayer-guarded path does nothing.
            String gcpJson = loadJSONFromAsset();
            if(gcpJson!=null && !gcpJson.isEmpty()){

                JSONObject jsonObject = new JSONObject(gcpJson);
                // The player is initialized with the "private_key_id" value from gcp.json. A
                // missing key throws into the outer catch, which also skips the seek bar and
                // handler setup below.
                youTubePlayerView.initialize(jsonObject.getString("private_key_id"), this);
            } else{
                utilities.showToast(getResources().getString(R.string.someError));
            }

            mSeekBar = findViewById(R.id.video_seekbar);
            mSeekBar.setOnSeekBarChangeListener(mVideoSeekBarChangeListener);
            // The handler is created on the main thread, so the progress runnable runs there and
            // may update views directly.
            mHandler = new Handler();

            //Handling fullscreen mode
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ivFullScreen.setVisibility(View.GONE);
                setPlayerViewLayoutParamsForLandScape();
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                ivFullScreen.setVisibility(View.VISIBLE);
                setPlayerViewLayoutParamsForPortrait();
            }

            // Play Pause button logic
            play_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pauseIconShown is 1 while the pause icon shows and 0 while the play icon
                    // shows. The playback listeners set it as well, so the next tap matches the
                    // real player state. The icon flips even while mPlayer is still null.
                    if (pauseIconShown == 0) // Here we are checking the conditions that when we click for the first time pauseIconShown is "0" and icon must be changed to Pause Button
                    {
                        if (mPlayer != null && !mPlayer.isPlaying()) {
                            mPlayer.play();
                        }
                        play_video.setImageResource(R.drawable.ic_pause);
                        pauseIconShown = 1;
                    } else // if Pause Button is shown then again after clicking the button the icon must be changed to Play Button and again here we are sseting the pauseIconShown to 0 for changing icons
                    {
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.pause();
                        }
                        play_video.setImageResource(R.drawable.ic_play);
                        pauseIconShown = 0;
                    }
                }
            });
        }catch (Exception ex){
            utilities.showToast(getResources().getString(R.string.someError));
        }
    }


    //Hare we are initializing the youtube player view and overriding the youtube player event listeners
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        mPlayer = player;
        displayCurrentTime();
        // The size-toggle click handlers are attached for a fresh and for a restored player
        // alike, as the views are new either way.
        //Set the player to fullscreen
        ivFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The landscape layout itself is applied when the new configuration arrives,
                // in onConfigurationChanged or onCreate.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ivSmallScreen.setVisibility(View.VISIBLE);
            }
        });

        //Set the player to smallscreen
        ivSmallScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                ivSmallScreen.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                // The last request wins, so after the portrait switch the sensor may turn the
                // screen only between portrait and reverse portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        });
        // loadVideo starts playback by itself. The listeners set below then keep the icon,
        // pauseIconShown and progress updates in step.
        mPlayer.loadVideo(videoId);

        //Hiding player controls
        mPlayer.setPlayerStyle(PlayerStyle.CHROMELESS);

        mPlayer.setPlayerStateChangeListener(mPlayerStateChangeListener);
        mPlayer.setPlaybackEventListener(mPlaybackEventListener);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This mirrors the orientation branch in onCreate. Keep both in step so starting in
        // landscape looks the same as rotating into it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            video_control.setVisibility(View.VISIBLE);
            ivFullScreen.setVisibility(View.GONE);
            setPlayerViewLayoutParamsForLandScape();

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                video_control.setVisibility(View.VISIBLE);
            ivFullScreen.setVisibility(View.VISIBLE);
            setPlayerViewLayoutParamsForPortrait();
        }
    }

    private void setPlayerViewLayoutParamsForLandScape() {
        try {
            // The cast requires the player view's parent to be a RelativeLayout. Any other parent
            // throws, which ends in the toast.
            RelativeLayout.LayoutParams paramsPlayerView = (RelativeLayout.LayoutParams) youTubePlayerView.getLayoutParams();
            paramsPlayerView.width = LinearLayout.LayoutParams.MATCH_PARENT;
            paramsPlayerView.height = LinearLayout.LayoutParams.MATCH_PARENT;
            paramsPlayerView.leftMargin = 0;
            youTubePlayerView.setLayoutParams(paramsPlayerView);
        } catch (Exception ex) {
            utilities.showToast(getResources().getString(R.string.someError));
        }
    }

    private void setPlayerViewLayoutParamsForPortrait() {
        try {
            RelativeLayout.LayoutParams paramsPlayerView = (RelativeLayout.LayoutParams) youTubePlayerView.getLayoutParams();
            paramsPlayerView.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            paramsPlayerView.height = LinearLayout.LayoutParams.MATCH_PARENT;
            // The left margin is in raw pixels, not dp.
            paramsPlayerView.leftMargin = 30;
            youTubePlayerView.setLayoutParams(paramsPlayerView);
        } catch (Exception ex) {
            utilities.showToast(getResources().getString(R.string.someError));
        }
    }

    //Updating the remaining video playing time into textview
    private void displayCurrentTime() {
        String formattedTime = "";
        try
        {
            if (mPlayer == null)
                return;
            // This shows the time remaining, not the time elapsed. For example, 600000 − 135000 =
            // 465000 ms shows as "07:45".
            formattedTime = formatTime(mPlayer.getDurationMillis() - mPlayer.getCurrentTimeMillis());
            play_time.setText(formattedTime);
        }catch(Exception ex){
            utilities.showToast(getResources().getString(R.string.someError));
        }

    }

    private String formatTime(int millis) {
        String output = "";
        try
        {
            // Hours appear only when nonzero and are not padded. For example, 3725000 ms → 3725 s,
            // 62 min, 1 h → "1:02:05", and 65000 ms → "01:05". Integer division truncates toward
            // zero, so negative input gives negative fields.
            int seconds = millis / 1000;
            int minutes = seconds / 60;
            int hours = minutes / 60;
            output = String.format("%02d:%02d", minutes % 60, seconds % 60);
            output = (hours == 0 ? "" : hours + ":") + output;
        } catch (Exception ex){
            utilities.showToast(getResources().getString(R.string.someError));
            }
        return output;
        }

    int lengthPlayed;

    // SeekBar for video
    SeekBar.OnSeekBarChangeListener mVideoSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar arg0) {
        }
        public void onStopTrackingTouch(SeekBar arg0) {
        }
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            try {
                // Only user drags seek. The runnable's setProgress calls come in with fromUser
                // false, so they never loop back into a seek.
                if (fromUser) {
                    // Progress is treated as a percentage of the duration. With 600000 ms,
                    // progress 25 seeks to 150000. Multiplying first keeps precision, but the int
                    // product overflows above about 21474836 ms.
                    lengthPlayed = mPlayer.getDurationMillis() * progress / 100;
                    mPlayer.seekToMillis(lengthPlayed);
                    }
                Progress = progress;
            }catch (Exception ex){
                utilities.showToast(getResources().getString(R.string.someError));
            }
        }
    };

    int Progress;

    // Runnable which update the seekbar time
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {try
        {
            displayCurrentTime();
            // This is the inverse of the seek mapping: 150000 * 100 / 600000 = 25. A zero duration
            // throws ArithmeticException, which lands in the catch before postDelayed, so the
            // updates stop.
            int Level = mPlayer.getCurrentTimeMillis() * 100 / mPlayer.getDurationMillis();
            mSeekBar.setProgress(Level);
            // The runnable reposts itself every 100 ms until onPaused or onStopped removes it.
            mHandler.postDelayed(this, 100);
        }catch (Exception ex){
            utilities.showToast(getResources().getString(R.string.someError));
        }
        }
    };

    @Override
    public void onClick(View v) {
        Toast.makeText(getApplicationContext(), "Hello world", Toast.LENGTH_LONG).show();
    }

    int currentPlayerTime;
    boolean wasPlaying;
    @Override
    public void onPause() {
        super.onPause();
        try
        {
            if (mPlayer != null) {
                // The position is saved whether or not the video is playing, and onResume plays
                // it again only if it was playing here.
                currentPlayerTime = mPlayer.getCurrentTimeMillis();
                wasPlaying = mPlayer.isPlaying();
                if (wasPlaying) {
                    mPlayer.pause();
                    }
                }
        }catch(Exception ex){
            utilities.showToast(getResources().getString(R.string.someError));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // mPlayer stays null until onInitializationSuccess arrives, and until then this block
            // is skipped.
            if (mPlayer != null && videoId!=null) {
                // On every resume after initialization, the video is reloaded at the saved
                // position, and played if it was playing when paused.
                if (wasPlaying) {
                    mPlayer.loadVideo(videoId, currentPlayerTime);
                    mPlayer.play();
                } else {
                    mPlayer.cueVideo(videoId, currentPlayerTime);
                }
            }
        } catch (Exception ex){
            utilities.showToast(getResources().getString(R.string.someError));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Toast.makeText(getApplicationContext(), "Hello world", Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Returns "" rather than null on IOException, which onCreate treats the same as an empty file.
     */
    public String loadJSONFromAsset() {
        try {
            InputStream is = this.getAssets().open("gcp.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            utilities.showToast(getResources().getString(R.string.someError));
            return "";
        }
    }

    //Playback event listener
    PlaybackEventListener mPlaybackEventListener = new PlaybackEventListener() {
        @Override
        public void onBuffering(boolean arg0) {}
        // Runs when the player is in paused mode
        @Override
        public void onPaused() {
            // Removing the runnable freezes the seek bar and time label at their last values.
            mHandler.removeCallbacks(runnable);
            play_video.setImageResource(R.drawable.ic_play);
            pauseIconShown = 0;
        }
        // Runs when the player is in playing mode
        @Override
        public void onPlaying() {
            mHandler.postDelayed(runnable, 100);
            displayCurrentTime();
            play_video.setImageResource(R.drawable.ic_pause);
            pauseIconShown = 1;
        }
        @Override
        public void onSeekTo(int arg0) {
            // A seek restarts the updates so the bar follows the new position.
            mHandler.postDelayed(runnable, 100);
        }
        // Runs when the player is in stopped mode
        @Override
        public void onStopped() {
            mHandler.removeCallbacks(runnable);
        }

    };

    //Player change listener
    PlayerStateChangeListener mPlayerStateChangeListener = new PlayerStateChangeListener() {
        //runs when player is loading
        @Override
        public void onLoading() {
        }
        //Called when video is loaded
        @Override
        public void onLoaded(String arg0) {
        }
        //Called when an ad starts
        @Override
        public void onAdStarted() {
        }
        // Called when video is started
        @Override
        public void onVideoStarted() {
            displayCurrentTime();
        }
        // Called when the video has ended
        @Override
        public void onVideoEnded() {
            // The play icon and pauseIconShown 0 make the next tap call play().
            play_video.setImageResource(R.drawable.ic_play);
            pauseIconShown = 0;
        }
        //Called when an error occurs
        @Override
        public void onError(ErrorReason arg0) {
        }
    };
}
