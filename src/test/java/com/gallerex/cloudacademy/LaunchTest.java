package com.gallerex.cloudacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gallerex.cloudacademy.Activity.LoginActivity;
import com.gallerex.cloudacademy.Activity.SplashScreen;

import org.junit.Test;

import java.time.Duration;

/** The app's start: SplashScreen from the launcher intent. */
public class LaunchTest extends ServerTestBase {

    @Test
    public void launcherStartsSplashAndFreshInstallGoesToLogin() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = start(SplashScreen.class, launcher);
        assertTrue(splash.findViewById(R.id.splash).isShown());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
