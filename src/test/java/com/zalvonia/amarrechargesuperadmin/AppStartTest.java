package com.zalvonia.amarrechargesuperadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The start: MyApp and the splash with the stand-in's branding, then the login screen. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // Only reset is needed here; this flow shows no signed-in screen, so no session is set up.
        Backend.reset();
    }

    @After
    public void tearDown() throws Exception {
        Backend.drain();
    }

    @Test
    public void splashShowsBrandingThenOpensLogin() throws Exception {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        TextView name = splash.get().findViewById(R.id.tvAppName);
        TextView copyright = splash.get().findViewById(R.id.tvCopyright);
        // The name is set after the screen comes up, so the looper runs until it appears.
        Backend.waitFor(() -> name.getText().toString().startsWith("Amar Recharge"));
        assertEquals("Amar Recharge\nSuper Admin", name.getText().toString());
        assertEquals("© 2026 Amar Recharge. All rights reserved.", copyright.getText().toString());
        Backend.screenshot(splash.get().getWindow().getDecorView(), "splash");

        // Four simulated seconds on the main looper fire the splash's delayed move to the next
        // screen without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The login screen is built from the exact intent the splash sent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Backend.screenshot(login.getWindow().getDecorView(), "login");
    }
}
