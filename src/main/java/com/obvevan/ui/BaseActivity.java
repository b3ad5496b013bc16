/*
 * Base screen in which the toolbar's home (up) button closes the current screen; every other menu
 * item goes to the platform's default handling.
 */
package com.obvevan.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Returning true lets the menu be shown even though this class adds no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean handled = true;

        switch (id) {

            case android.R.id.home:

                finish();

                break;

            default:
                // Only the home item is reported as handled here; for any other item the
                // superclass result is returned unchanged.
                handled = super.onOptionsItemSelected(item);
                break;

        }

        return handled;

    }

}
