/*
 * Both tests go through splash(), which checks both sides of the 5-second delay. Extending
 * StubServer gives the class a running server and clears its log before each test; the stored user
 * preferences then decide which screen follows.
 */
package com.obrevia.futboleros;

import android.content.Intent;
import android.os.Looper;

import com.obrevia.futboleros.Activities.LoginAct;
import com.obrevia.futboleros.Activities.MainDrawerActivity;
import com.obrevia.futboleros.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: after the 5-second splash, login or the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends StubServer {

    private Intent splash() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds is short of the delay, so this null check fails if the splash moves on too
        // early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Two more seconds puts the clock at 6, past the delay. getNextStartedActivity removes the
        // intent it returns, so a second call would give null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensLoginAfterFiveSeconds() {
        Intent next = splash();
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedUserOpensDrawerAndSendsToken() throws Exception {
        // commit() writes at once, so the values are stored before the splash reads them.
        user().edit().putString("username", "juan@example.com").putInt("id_user", 1).commit();
        Intent next = splash();
        assertEquals(MainDrawerActivity.class.getName(), next.getComponent().getClassName());
        // Polls the server log for up to 400 rounds of 25 ms; the id arrives as the string "1"
        // though stored as an int.
        assertNotNull(StubServer.request("usersApp/guardarToken {\"id_user\": \"1\""));
    }
}
