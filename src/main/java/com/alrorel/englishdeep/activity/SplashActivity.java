package com.alrorel.englishdeep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alrorel.englishdeep.utility.AppPreference;

/**
 * Launcher: a logged-in user goes home, one waiting for an OTP to the OTP screen, anyone else to
 * Login.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreference preference = AppPreference.getInstance(this);
        if (preference.isLoggedIn())
            startActivity(new Intent(this, HomeCourseListActivity.class));
        else if (preference.getOtpScreen())
            startActivity(new Intent(this, OTPVerificationActivity.class));
        else
            startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
