/*
 * Common base for the app's screens. Subclasses answer the abstract questions: content, toolbar,
 * detail style, parent and analytics labels. onCreate, onStart and onOptionsItemSelected drive the
 * shared lifecycle from those answers. Up works in two steps: isParentReachable decides whether
 * the home arrow is shown and acted on, and findParentClass then picks the class to start by
 * trying each name of getParentClassNamesArray in turn. ParentChecker keeps one answer per key in
 * its own map, so a second check for the same key loads no classes.
 */
package com.fentanex.nature.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every screen. onCreate applies the detail overrides to detail screens, sets the content
 * view, hides the toolbar when the screen has none, and offers Up when the parent screen can be
 * reached. The ad is loaded once more after the screen is first laid out.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    private static final String TAG = "AndromoActivity";

    /**
     * Whether a class named in the activity's parent array can be loaded. Worked out once for each
     * key and kept.
     */
    public static class ParentChecker {
        /**
         * A key with no entry has not been checked yet. A stored false is kept as well, so a
         * missing parent is not looked up again.
         */
        private final Map<String, Boolean> reachable = new HashMap<>();

        /**
         * The key only names the slot. The lookup always uses this activity's names, so two
         * activities that pass the same key share whichever answer was stored first.
         */
        public boolean isParentReachable(AndromoActivity activity, String key) {
            Boolean result = reachable.get(key);
            if (result == null) {
                result = findParentClass(activity) != null;
                reachable.put(key, result);
            }
            return result;
        }
    }

    /**
     * The first class of getParentClassNamesArray that loads, or null when none does.
     */
    static Class<?> findParentClass(AndromoActivity activity) {
        // Names are tried in array order and the first one that loads wins. For example,
        // {"x.Missing", "x.Main"} gives x.Main's class.
        for (String className : activity.getParentClassNamesArray()) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // Try the next name
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overlay goes on before super.onCreate and setContentView, so views inflated from the
        // theme see its attributes. force=true lets it replace attributes the theme already sets.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        // getSupportActionBar is null when the theme gives no action bar; then neither hiding nor
        // Up applies.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            // onOptionsItemSelected asks isParentReachable again before acting on the arrow.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // Posting to the decor view runs the runnable later on the UI thread, once the view is
        // attached. So onDelayedAdLoad runs once per onCreate, not once per start or resume.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics is not part of this build; the screen view is only logged.
        Log.d(TAG, getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item with a reachable parent is handled here. Every other item, and home
        // without a parent, goes to the superclass.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent intent = new Intent(this, findParentClass(this));
            // CLEAR_TOP removes the activities above an existing parent instance in the task
            // rather than stacking another copy. finish then closes this screen too; LauncherTest
            // checks all three effects.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * The style laid over the theme of a detail screen.
     */
    protected int getDetailOverridesResId() {
        // This overlay is used only when isDetailActivity is true. A subclass returns another
        // style resource to change it.
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called once after onCreate, when the screen can load its ad again.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Must call the framework setContentView with the screen's layout. It runs after
     * super.onCreate and before the action bar is looked up.
     */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    /**
     * Controls both the Up arrow and the home handling. A subclass can answer it through
     * ParentChecker to avoid repeated class loading.
     */
    protected abstract boolean isParentReachable();

    /**
     * Fully qualified class names, tried in this order by findParentClass.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    /**
     * onStart joins this with the title for its debug log line.
     */
    protected abstract String getActivityTypeForAnalytics();
}
