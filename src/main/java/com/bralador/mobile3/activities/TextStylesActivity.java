/*
 * Displays the activity_text_styles layout and nothing else. It extends FragmentActivity directly
 * rather than BaseActivity, and newViewIntent builds the intent that starts it.
 */
package com.bralador.mobile3.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.bralador.mobile3.R;

public class TextStylesActivity extends FragmentActivity {

    public static Intent newViewIntent(final Context context) {
        return new Intent(context, TextStylesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_styles);
    }
}
