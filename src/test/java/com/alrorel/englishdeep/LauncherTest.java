/*
 * Checks how the splash screen routes on its own, without a server. On a fresh install it opens
 * the login screen, which shows a snackbar error when login is tapped with an empty mobile. Once
 * the OTP flag is stored it opens OTP verification, and once a secret key is stored as well it
 * opens the home list. Unlike the other test classes this one does not extend AppTest, so no
 * server is started and no content providers are registered. launch builds a splash screen and
 * returns the class name of the first activity it starts.
 */
package com.alrorel.englishdeep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alrorel.englishdeep.activity.HomeCourseListActivity;
import com.alrorel.englishdeep.activity.LoginActivity;
import com.alrorel.englishdeep.activity.OTPVerificationActivity;
import com.alrorel.englishdeep.activity.SplashActivity;
import com.alrorel.englishdeep.utility.AppPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void freshInstallOpensLoginWhichRefusesAnEmptyMobile() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Read straight after setup, with no looper idling, so the splash must start its next
        // screen during setup itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter Valid Mobile Number",
                ((TextView) login.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void aLoggedInUserGoesHomeAndOneWaitingForAnOtpToTheOtpScreen() {
        AppPreference preference = AppPreference.getInstance(RuntimeEnvironment.getApplication());
        preference.setOtpScreen(true);
        assertEquals(OTPVerificationActivity.class.getName(), launch());
        // The OTP flag is still set when the key is added, yet the splash now opens home, so the
        // key takes precedence over the flag.
        preference.setSecretKey("key");
        assertEquals(HomeCourseListActivity.class.getName(), launch());
    }

    private static String launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }
}
