/*
 * Builds its list in code without a layout. Title resources become strings shown in a plain
 * ListView, and a tap starts the screen class at the same index.
 */
package com.fentanex.nature.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Activity 000, the launcher and the parent of every screen: lists the screens by their titles and
 * opens the one tapped.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * SCREEN_TITLES and SCREENS are parallel: the title at i opens the class at i. Both must
     * change together and keep the same length.
     */
    private static final int[] SCREEN_TITLES = {R.string.Gallery52997_activity_title, R.string.Website646655_activity_title};
    private static final Class<?>[] SCREENS = {Gallery52997.class, Website646655.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = new String[SCREEN_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(SCREEN_TITLES[i]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes SCREENS directly, which holds because the adapter shows exactly the
        // titles built from SCREEN_TITLES.
        startActivity(new Intent(this, SCREENS[position]));
    }
}
