// Stand-in for the YouTube Android Player API's player view, which no package registry serves.
// Nothing is rendered: the player only keeps play/pause/position state over a clip of fixed length
// and reports it to the listeners on the main thread, in the order a real player would.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The key is not checked. The listener gets a fresh player once the current message is done.
     */
    public void initialize(String key, final YouTubePlayer.OnInitializedListener listener) {
        final Player player = new Player();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private class Player implements YouTubePlayer {

        // Every clip is this long
        static final int DURATION = 120000;

        YouTubePlayer.PlaybackEventListener playbackListener;
        YouTubePlayer.PlayerStateChangeListener stateListener;
        YouTubePlayer.PlayerStyle style = YouTubePlayer.PlayerStyle.DEFAULT;
        String videoId;
        boolean playing = false;
        // Position when playback last started, paused or seeked, and the uptime at that moment
        int position = 0;
        long startedAt = 0;

        // Runs when a playing clip reaches its end
        final Runnable endRunnable = new Runnable() {
            @Override
            public void run() {
                playing = false;
                position = DURATION;
                if (stateListener != null)
                    stateListener.onVideoEnded();
                if (playbackListener != null)
                    playbackListener.onStopped();
            }
        };

        @Override
        public void loadVideo(String videoId) {
            loadVideo(videoId, 0);
        }

        @Override
        public void loadVideo(final String id, int startMillis) {
            handler.removeCallbacks(endRunnable);
            playing = false;
            position = 0;
            if (id == null || id.isEmpty()) {
                videoId = null;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onLoading();
                            stateListener.onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
                        }
                    }
                });
                return;
            }
            videoId = id;
            position = clamp(startMillis);
            // Listeners are read when the events run, so ones set right after this call get them
            post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null)
                        stateListener.onLoading();
                    if (playbackListener != null)
                        playbackListener.onBuffering(true);
                    if (stateListener != null)
                        stateListener.onLoaded(id);
                    if (playbackListener != null)
                        playbackListener.onBuffering(false);
                    if (stateListener != null)
                        stateListener.onVideoStarted();
                    if (playbackListener != null)
                        playbackListener.onPlaying();
                }
            });
            start();
        }

        /** Loads the clip at the position like loadVideo, but leaves it paused there. */
        @Override
        public void cueVideo(final String id, int startMillis) {
            handler.removeCallbacks(endRunnable);
            playing = false;
            videoId = id == null || id.isEmpty() ? null : id;
            position = videoId == null ? 0 : clamp(startMillis);
            post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener == null)
                        return;
                    stateListener.onLoading();
                    if (videoId == null)
                        stateListener.onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
                    else
                        stateListener.onLoaded(id);
                }
            });
        }

        @Override
        public void play() {
            if (videoId == null || playing)
                return;
            // An ended clip plays again from the start
            if (position >= DURATION)
                position = 0;
            post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null)
                        playbackListener.onPlaying();
                }
            });
            start();
        }

        @Override
        public void pause() {
            if (!playing)
                return;
            position = getCurrentTimeMillis();
            playing = false;
            handler.removeCallbacks(endRunnable);
            post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null)
                        playbackListener.onPaused();
                }
            });
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void seekToMillis(int millis) {
            if (videoId == null)
                return;
            final int newPosition = clamp(millis);
            position = newPosition;
            post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null)
                        playbackListener.onSeekTo(newPosition);
                }
            });
            if (playing)
                start();
        }

        @Override
        public int getCurrentTimeMillis() {
            if (!playing)
                return position;
            return clamp(position + (int) (SystemClock.uptimeMillis() - startedAt));
        }

        @Override
        public int getDurationMillis() {
            return videoId == null ? 0 : DURATION;
        }

        @Override
        public void setPlayerStyle(YouTubePlayer.PlayerStyle style) {
            this.style = style;
        }

        @Override
        public void setPlaybackEventListener(YouTubePlayer.PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(YouTubePlayer.PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        // Starts the clock from the current position and schedules the end of the clip
        private void start() {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(endRunnable);
            handler.postDelayed(endRunnable, DURATION - position);
        }

        // Events go through the handler so they arrive in order, after the call that caused them
        private void post(Runnable event) {
            handler.post(event);
        }

        private int clamp(int millis) {
            return Math.max(0, Math.min(millis, DURATION));
        }
    }
}
