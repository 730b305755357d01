/*
 * Shows the activity_test layout and nothing more; it holds no state or handlers.
 */
package com.syneno.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.kooky.R;

public final class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
