/*
 * Empty AppCompatActivity with no layout or behaviour of its own.
 */
package com.bralador.xplat.core.activities;

import androidx.appcompat.app.AppCompatActivity;

public class DummyActivity extends AppCompatActivity {
}
