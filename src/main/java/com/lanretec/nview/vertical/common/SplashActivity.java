/*
 * Launch screen that shows no layout of its own: it reads the stored session token, opens either
 * the login or the dashboard, and closes itself.
 */
package com.lanretec.nview.vertical.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;
import com.lanretec.nview.vertical.common.login.UsernameActivity;

/**
 * Launcher: a signed-in user goes straight to the dashboard, anyone else to the login.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = SharedPreferencesData.getSharedPrefStringValue(this, Constants.PREFERENCE_TOKEN);
        // An empty stored token sends the user to login; any other value opens the dashboard.
        Class<?> next = token.equals("") ? UsernameActivity.class : DashboardActivity.class;
        startActivity(new Intent(this, next));
        // Finishing here keeps this screen off the back stack.
        finish();
    }
}
