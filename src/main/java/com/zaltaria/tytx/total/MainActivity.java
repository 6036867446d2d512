/*
 * Builds the home screen around one list of home data, which the three tab fragments read from
 * MyApp.indexObjectList. onCreate first takes that list from the cache. With a cached list the
 * tabs appear at once; otherwise refresh fetches the list and shows the tabs on its first success.
 * Later pulls on the home tab fetch again and tell the home and route fragments to reload. The
 * home fragment's load callback ends the spinner, and back needs two presses to quit.
 */
package com.zaltaria.tytx.total;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.ShowFootListV2;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.total.download.DownloadActivity;
import com.zaltaria.tytx.total.download.DownloadFragmentPagerAdapter;
import com.zaltaria.tytx.total.fragment.MainActivityDataReturn;
import com.zaltaria.tytx.total.fragment.MainFragment;
import com.zaltaria.tytx.total.fragment.MyFragment;
import com.zaltaria.tytx.total.fragment.NewDestinationFragment;
import com.zaltaria.tytx.total.fragment.RouteFragment;
import com.zaltaria.tytx.total.network.GetAllDataAsyncTask;
import com.zaltaria.tytx.total.network.ServerConnectionReturn2;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: tabs home / destinations / routes, pull-to-refresh of the home data, search, about, downloads.
 */
public class MainActivity extends MyActivity implements MainFragment.OnMainFragmentLoaded {
    private static final int MENU_SEARCH = 1, MENU_DOWNLOAD = 2, MENU_ABOUT = 3;

    /**
     * Created once and kept, so refresh can tell the same instances to reload.
     */
    private MainFragment mainFragment;
    private NewDestinationFragment newDestinationFragment;
    private RouteFragment routeFragment;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewPager viewPager;
    private int backPressCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments read the home lists when their views are built.
        MyApp.getInstance().indexObjectList = (List<Object>) getObject(MyApp.getInstance().getCachePath(), WorldVersionSplashActivity.cacheName);
        setContentView(R.layout.total_activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        mainFragment = new MainFragment();
        mainFragment.setTitle(getString(R.string.main_tab_home));
        mainFragment.setOnMainFragmentLoaded(this);
        newDestinationFragment = new NewDestinationFragment();
        newDestinationFragment.setTitle(getString(R.string.main_tab_destination));
        routeFragment = new RouteFragment();
        routeFragment.setTitle(getString(R.string.main_tab_route));

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The home fragment receives the same refresh layout, and onMainFragmentLoaded turns its
        // spinner off.
        mainFragment.setSwipeRefreshLayout(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pull-to-refresh belongs to the home tab.
                swipeRefreshLayout.setEnabled(position == 0);
                if (position == 1) {
                    // The destinations tab reloads each time it is selected; refresh reloads only
                    // the other two tabs.
                    newDestinationFragment.reloading();
                }
            }
        });

        // This only shows a long toast; the screen otherwise opens as usual.
        if (getIntent().getBooleanExtra("isNeedReLogin", false)) {
            Toast.makeText(this, getString(R.string.main_relogin_failed), Toast.LENGTH_LONG).show();
        }
        // The home cards need the lists to bind, so without cached lists the tabs wait for the load.
        if (MyApp.getInstance().indexObjectList != null) {
            // The recommend list tells the narration's geofence (FenceTool) the country or city.
            TourDataTool.initRecommendData(MyApp.getInstance().indexObjectList);
            showTabs();
        } else {
            refresh();
        }
    }

    private void showTabs() {
        List<MyFragment> fragments = new ArrayList<>();
        fragments.add(mainFragment);
        fragments.add(newDestinationFragment);
        fragments.add(routeFragment);
        // A limit of size - 1, here 2, keeps all three pages alive, so the loadData calls in
        // refresh reach fragments whose views still exist.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        // Runs at most once, because refresh checks for an adapter before calling showTabs.
        viewPager.setAdapter(new DownloadFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    private void refresh() {
        swipeRefreshLayout.setRefreshing(true);
        // The current month goes into the server request; the callback runs after the task
        // finishes.
        new GetAllDataAsyncTask(MyApp.getInstance().getMonth(), new ServerConnectionReturn2() {
            @Override
            public void ServerConnectionReturn2(Object result) {
                // A closing screen is left untouched.
                if (isFinishing()) {
                    return;
                }
                MainActivityDataReturn dataReturn = (MainActivityDataReturn) result;
                // On any other status the old list stays and only the spinner stops. Without a
                // cached list the tabs stay hidden until a later pull succeeds.
                if (dataReturn.getStatus() == MainActivityDataReturn.STATUS_OK) {
                    // The new list replaces the shared one before the fragments reload, since they
                    // read it from MyApp.
                    MyApp.getInstance().indexObjectList = dataReturn.getLists();
                    TourDataTool.initRecommendData(dataReturn.getLists());
                    // No adapter means the tabs were never shown, as happens when onCreate found
                    // no cached list.
                    if (viewPager.getAdapter() == null) {
                        showTabs();
                    } else {
                        mainFragment.loadData();
                        routeFragment.loadData();
                    }
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }, null).execute();
    }

    @Override
    public void onMainFragmentLoaded() {
        // Ends the spinner started by refresh or by a pull once the home fragment reports that its
        // data has loaded.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void createTraceLine() {
        Intent intent = new Intent(this, ShowFootListV2.class);
        intent.putExtra("addfootline", true);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SEARCH, 0, getString(R.string.main_menu_search)).setIcon(android.R.drawable.ic_menu_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_DOWNLOAD, 1, getString(R.string.my_download));
        menu.add(0, MENU_ABOUT, 2, getString(R.string.txt_about));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item id other than search and download opens AboutActivity, and every selection is
        // reported as handled.
        Class<?> target = item.getItemId() == MENU_SEARCH ? SearchActivity.class
                : item.getItemId() == MENU_DOWNLOAD ? DownloadActivity.class : AboutActivity.class;
        startActivity(new Intent(this, target));
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press only shows a hint; the second quits the application.
            if (backPressCount == 0) {
                // The count is never reset, so after the hint any later back press quits, however
                // long after.
                backPressCount++;
                Toast.makeText(this, getString(R.string.app_exit_info), Toast.LENGTH_SHORT).show();
                return true;
            } else {
                // After quitApplication the event still goes on to the default handling below.
                MyApp.getInstance().quitApplication();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
