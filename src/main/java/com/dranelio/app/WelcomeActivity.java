/*
 * Welcome screen that inflates its layout and attaches an ActionClickListener, built with 6 and
 * this activity, to the Get Started button. What a tap does is up to that listener.
 */
package com.dranelio.app;

import listeners.ActionClickListener;

import android.os.Bundle;

import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AppCompatActivity;

public final class WelcomeActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        MaterialButton btnGetStarted = findViewById(R.id.btnGetStarted);
        btnGetStarted.setOnClickListener(new ActionClickListener(6, this));
    }
}
