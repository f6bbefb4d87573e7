package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.fragments.FragmentAnimHack;
import com.galvezo.shared.fragments.HostedHuddlesListFragment;
import com.galvezo.shared.ui.nav.SlidingMenuItem;
import com.galvezo.shared.ui.view.widgets.PullToRefreshAttacherHost;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshAttacher;

/**
 * The main screen: a sliding menu of AppController's main navigation items, and the screen of the
 * chosen item, made by AppController's FragmentFactory, in the content area.
 */
public class ApplicationRootNavActivity extends ActivityBase
        implements PullToRefreshAttacherHost, HostedHuddlesListFragment.HostedHuddleListFragmentHolder {

    /**
     * Present when the splash screen started this activity; read by MainFeedFragment.
     */
    public static final String INTENT_EXTRA_STARTING_FROM_SPLASH = "INTENT_EXTRA_STARTING_FROM_SPLASH";
    /**
     * Index into AppController's main navigation items of the item to show first; the first item
     * when absent or negative.
     */
    public static final String INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX = "INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX";

    private static final String SAVED_STATE_MENU_ITEM_INDEX = "SAVED_STATE_MENU_ITEM_INDEX";
    private static final String FRAGMENT_TAG_ROOT_CONTENT = "FRAGMENT_TAG_ROOT_CONTENT";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private PullToRefreshAttacher mPullToRefreshAttacher;
    private List<SlidingMenuItem> mMenuItems;
    private int mMenuItemIndex;

    public static Intent getStartIntentWithExtras(Context context, int menuItemIndex) {
        Intent intent = new Intent(context, ApplicationRootNavActivity.class);
        intent.putExtra(INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX, menuItemIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_root_nav);

        mMenuItems = AppController.getInstance().getMainNavItems();
        // One attacher is shared by every pull-to-refresh list of the content fragments.
        mPullToRefreshAttacher = PullToRefreshAttacher.get(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.root_nav_drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.root_nav_drawer_list);
        mDrawerList.setAdapter(new MenuAdapter());
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectMenuItem(position);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.root_nav_drawer_open, R.string.root_nav_drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (savedInstanceState == null) {
            selectMenuItem(getMenuItemIndex(getIntent()));
        } else {
            // The fragment manager has restored the content; only the menu state is set again.
            showMenuItemSelected(savedInstanceState.getInt(SAVED_STATE_MENU_ITEM_INDEX));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX)) {
            selectMenuItem(getMenuItemIndex(intent));
        }
    }

    private int getMenuItemIndex(Intent intent) {
        int index = intent.getIntExtra(INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX, 0);
        return index < 0 ? 0 : index;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_STATE_MENU_ITEM_INDEX, mMenuItemIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the menu; other items go on to the content fragments.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the screen of the menu item at position (an index into AppController's main
     * navigation items) in place of the current one, and closes the menu.
     */
    public void selectMenuItem(int position) {
        FragmentManager fm = getSupportFragmentManager();
        // Levels that the hierarchy screens pushed on the back stack belong to the previous item;
        // they are dropped at once, without their animations.
        FragmentAnimHack.sDisableFragmentAnimations = true;
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentAnimHack.sDisableFragmentAnimations = false;

        Fragment fragment = AppController.getInstance().getFragmentFactory()
                .createFragment(mMenuItems.get(position).getFragmentType());
        fm.beginTransaction()
                .replace(R.id.root_nav_activity_fragment_holder, fragment, FRAGMENT_TAG_ROOT_CONTENT)
                .commit();
        showMenuItemSelected(position);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    private void showMenuItemSelected(int position) {
        mMenuItemIndex = position;
        mDrawerList.setItemChecked(position, true);
        getSupportActionBar().setTitle(mMenuItems.get(position).getTitleResId());
    }

    /**
     * A gate shown as the content itself (not nested in another fragment) reports here once its
     * condition is met: the content it hands over replaces it, or, when it hands over none, the
     * chosen menu item's screen is made again for the new account state.
     */
    @Override
    public void fragmentGateConditionSatisfied(String fragmentTag, Fragment fragment) {
        if (GATE_IDENT_SOCIAL_LOGIN.equals(fragmentTag)) {
            super.fragmentGateConditionSatisfied(fragmentTag, fragment);
        } else {
            Fragment content = fragment;
            if (content == null) {
                content = AppController.getInstance().getFragmentFactory()
                        .createFragment(mMenuItems.get(mMenuItemIndex).getFragmentType());
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_nav_activity_fragment_holder, content, FRAGMENT_TAG_ROOT_CONTENT)
                    .commit();
        }
    }

    @Override
    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return mPullToRefreshAttacher;
    }

    @Override
    public String getFilterHostedHuddleListById() {
        // The main screen lists every hosted huddle.
        return null;
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMenuItems.size();
        }

        @Override
        public SlidingMenuItem getItem(int position) {
            return mMenuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_root_nav_menu, parent, false);
            }
            SlidingMenuItem item = getItem(position);
            TextView title = (TextView) convertView.findViewById(R.id.root_nav_menu_item_title);
            title.setText(item.getTitleResId());
            title.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
            return convertView;
        }
    }
}
