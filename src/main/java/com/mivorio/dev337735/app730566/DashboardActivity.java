/*
 * Serves as the base for dashboard screens. On creation it either hides the action bar or, if no
 * index is set yet, finds where this activity's class sits in getActivityClasses() by matching
 * fully qualified names. It then may load a content banner and always notifies AdBanner. The
 * options menu inflates the dashboard menu and appends a share item. Selected items go to the
 * share intent, then OptionsMenuActions, then the superclass. Subclasses decide action bar hiding
 * and content ads through the two abstract hooks.
 */
package com.mivorio.dev337735.app730566;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioActivity {
    /**
     * Stays -1 when the action bar is hidden or no class name matches; otherwise it holds the
     * matching position in getActivityClasses().
     */
    int selectedIndex = -1;

    private ImageView headerImage;

    public DashboardActivity() {
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldHideActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else if (selectedIndex == -1) {
            // Find this activity's position among the app's activity class names
            String[] classNames = getActivityClasses();
            String myClassName = this.getClass().getName();
            String pkgClassPrefix = getPackageName() + ".";
            for (int i = 0, lim = classNames.length; i < lim; i++) {
                // Entries are bare class names, so the package prefix is added: with package
                // "com.a" and entry "Home", only class com.a.Home matches.
                if (myClassName.equals(pkgClassPrefix + classNames[i])) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        if (showContentAd()) {
            // The lookup needs a content view that already holds contentAdLayout, or the container
            // passed to AdBanner is null.
            LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdBanner.load(this, adContainer, AdConfig.AdPosition.CONTENT);
        }
        // Runs on every creation, whether or not a content ad was requested.
        AdBanner.onActivityCreated();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (inflater != null) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // The share item is added in code after inflation, in group 0 with order 0, so it exists
        // even when the inflater is null.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();

        if (headerImage != null) {
            headerImage.setImageDrawable(null);
            headerImage.setBackgroundDrawable(null);
            headerImage = null;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case R.id.share:
                startActivity(FeatureChecker.getShareIntent(this));
                break;
            default:
                // The result is false only when neither OptionsMenuActions nor the superclass
                // handles the item; share is always reported as handled.
                if (!OptionsMenuActions.handleItem(this, item) && !super.onOptionsItemSelected(item))
                    retval = false;
        }

        return retval;
    }

    protected void onPause() {
        super.onPause();

    }

    protected void onResume() {
        super.onResume();

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected abstract boolean shouldHideActionBar();

    protected abstract boolean showContentAd();
}
