/*
 * Boots the launcher screen under Robolectric, then prints the launcher's title and each list
 * entry indented by two spaces. It asserts nothing, so it only shows what the launcher lists.
 */
package com.fentanex.nature.wallpapers;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's launcher under Robolectric, which stands for the phone, and prints the
 * entries it shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        // MainActivity passes a bare ListView to setContentView, so that list is the content
        // frame's only child.
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println(launcher.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
    }
}
