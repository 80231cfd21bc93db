// Stand-in for the YouTube Android Player API's player interface, which no package registry
// serves. It holds only the members the app calls; YouTubePlayerView implements it.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    void loadVideo(String videoId, int startMillis);

    void cueVideo(String videoId, int startMillis);

    void play();

    void pause();

    boolean isPlaying();

    void seekToMillis(int millis);

    int getCurrentTimeMillis();

    int getDurationMillis();

    void setPlayerStyle(PlayerStyle style);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * The YouTube Android Player API also defines MINIMAL, which this stub leaves out.
     */
    enum PlayerStyle {
        DEFAULT, CHROMELESS
    }

    /**
     * The public ErrorReason has many more values, such as NETWORK_ERROR.
     */
    enum ErrorReason {
        NOT_PLAYABLE
    }
}
