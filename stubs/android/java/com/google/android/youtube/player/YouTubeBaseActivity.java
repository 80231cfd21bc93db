// Stand-in for the YouTube Android Player API's base activity, which no package registry serves.
// The stand-in player needs no lifecycle help, so this is a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
