/*
 * Robolectric tests for start-up and the two about screens, plus texts, which flattens a view tree
 * into readable lines. The splash test moves the main looper's clock in two steps. It checks that
 * Login has not started just before five seconds, that it has started just after, and that Splash
 * is finishing. Login is then built from the exact intent Splash sent, and its visible text is
 * printed and must contain "Login".
 */
package com.lanvavik.demoAdmin;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.About.AboutDeveloper;
import com.lanvavik.demoAdmin.Activity.About.AboutUs;
import com.lanvavik.demoAdmin.Activity.Login;
import com.lanvavik.demoAdmin.Activity.Splash;
import com.lanvavik.demoAdmin.Session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start (Splash, then Login after 5 s) and the drawer footer's screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensLoginAfterFiveSeconds() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // 4900 ms is just under the five-second delay, so no activity may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadow.getNextStartedActivity());
        // 200 ms more brings the clock to 5100 ms, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        String screen = texts(login.getWindow().getDecorView());
        System.out.println("Login shows:\n" + screen);
        assertTrue(screen.contains("Login"));
    }

    @Test
    public void footerScreensOpen() {
        // AboutUs shows Session.CENTERNAME in R.id.text, so the name must be set before the screen
        // is built.
        Session.CENTERNAME = "Demo Centre";
        AboutUs aboutUs = Robolectric.buildActivity(AboutUs.class).setup().get();
        assertEquals("Demo Centre", ((TextView) aboutUs.findViewById(R.id.text)).getText().toString());
        AboutDeveloper developer = Robolectric.buildActivity(AboutDeveloper.class).setup().get();
        assertEquals(developer.getString(R.string.about_developer),
                ((TextView) developer.findViewById(R.id.text)).getText().toString());
    }

    /** The texts and hints of the visible views, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view returns nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint. A hint appears in brackets, so an empty field with the hint
            // Phone gives "[Phone]". A view with neither adds no line.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) out.append(shown).append('\n');
        }
        // Recurses depth-first, so lines come out in the layout's child order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
