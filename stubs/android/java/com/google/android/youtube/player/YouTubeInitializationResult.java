// Stand-in for the YouTube Android Player API's initialization result, which no package registry
// serves. The stand-in view always initializes, so there is no failure value.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
