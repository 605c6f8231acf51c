/*
 * Hosts the app's house pages in one activity, with a tab bar, a shared header and one content
 * area whose fragment is swapped by switchTo. On creation a callback is handed to
 * ContainerUtil.setActivity. That callback finds the views, picks buy or rent mode from
 * AssistantAppConstant.CURRENT_HOUSE_TYPE, and opens the page named by the launching intent's
 * HomeActivity.START_TO extra. Tab clicks, header buttons and the history switcher all go through
 * switchTo, which builds the fragment, calls one ensure...Header method and marks the owning tab.
 * mCurrentTo and mFragment record the shown page, and the header button handlers read them to
 * decide what a click does.
 */
package com.braretix.mobile.assistant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.fragment.BaseFragment;
import com.braretix.mobile.assistant.fragment.HistoryFragment;
import com.braretix.mobile.assistant.fragment.HouseExpandableListFragment;
import com.braretix.mobile.assistant.fragment.MapFragment;
import com.braretix.mobile.assistant.fragment.MoreFragment;
import com.braretix.mobile.assistant.fragment.SearchFragment;
import com.braretix.mobile.assistant.util.ContainerUtil;
import com.braretix.mobile.assistant.util.ObjectLocalUtil;
import com.google.android.maps.MapView;

import java.util.Map;

public class ContainerActivity extends AssistantActivity {

    // 统一调度，所有点击事件由 Container 负责
    public static final String TO_SEARCH = "search";
    /**
     * Page keys for switchTo; each one also becomes the fragment transaction tag and the value
     * stored in mCurrentTo.
     */
    public static final String TO_SEARCH_LIST = "search_list";
    public static final String TO_MAP = "map";
    public static final String TO_LOCATE = "locate";
    public static final String TO_HISTORY = "history";
    public static final String TO_FAVORITE = "favorite";
    public static final String TO_MORE = "more";
    public static final String TO_CONTACT = "contact";

    private Button btnFunction, btnBackHome, btnResearch, btnMap;
    private TextView tvTitle;
    /**
     * Starts empty, so the first switchTo with any key is not skipped as a repeat of the current
     * page.
     */
    public String mCurrentTo = "";
    /**
     * Set by each switchTo; the header handlers cast it to SearchFragment or HistoryFragment
     * according to mCurrentTo, so the two fields must always change together.
     */
    private BaseFragment mFragment;
    /**
     * The map view and its container are created in findViews and exposed as public fields; this
     * class never attaches them to its own layout.
     */
    public MapView mMapView;
    public View mMapViewContainer;
    private View tabbarFavorite, tabbarHistory, tabbarLocate, tabbarSearch, tabbarMore, mOutContact, mOutHistory, llOut,
            llIn, llSwitch;
    /**
     * True in buy mode, false in rent mode; set in findViews and used by the header methods to
     * choose literal titles and map button drawables.
     */
    boolean isBuy;

    /**
     * The view lookup and the first page switch run only inside the Runnable given to
     * ContainerUtil.setActivity, so every view field stays null until ContainerUtil runs it.
     */
    private void asyncLoadUI() {
        ContainerUtil.setActivity(this, new Runnable() {
            @Override
            public void run() {
                findViews();
                // If the intent has no START_TO extra, switchTo receives null and shows no page.
                switchTo(getIntent().getStringExtra(HomeActivity.START_TO));
            }
        });
    }

    /**
     * 返回时执行某些清理工作
     */
    private void backStrategy() {
        // Both exit paths, the home button and onBackPressed, call this, so either way the cached
        // house list is dropped and ContainerUtil is released.
        ObjectLocalUtil.removeHouseList();
        ContainerUtil.release();
    }

    /**
     * Each ensure...Header method sets the visibility of every header control, so the result does
     * not depend on which page was shown before; the favorite header hides the history switcher
     * and relabels the function button Clear.
     */
    private void ensureFavHeader() {

        llOut.setVisibility(View.GONE);
        llIn.setVisibility(View.GONE);
        llSwitch.setVisibility(View.INVISIBLE);
        btnResearch.setVisibility(View.INVISIBLE);
        btnBackHome.setVisibility(View.VISIBLE);
        btnFunction.setVisibility(View.VISIBLE);
        btnFunction.setText(R.string.clear);
        btnMap.setVisibility(View.INVISIBLE);
        tvTitle.setText(R.string.my_favorite);
    }

    /**
     * Used for both the read-history and contacted pages, so it shows the switcher that flips
     * between them.
     */
    private void ensureHistoryHeader() {
        llOut.setVisibility(View.VISIBLE);
        llIn.setVisibility(View.VISIBLE);
        llSwitch.setVisibility(View.VISIBLE);
        btnResearch.setVisibility(View.INVISIBLE);
        btnBackHome.setVisibility(View.VISIBLE);
        btnFunction.setVisibility(View.VISIBLE);
        btnFunction.setText(R.string.clear);
        btnMap.setVisibility(View.INVISIBLE);
        tvTitle.setText(R.string.history);

    }

    /**
     * On the nearby list the map button is shown with a buy or rent drawable, and the btnMap
     * handler turns its click into a switch to TO_MAP.
     */
    private void ensureLocateHeader() {

        llOut.setVisibility(View.GONE);
        llIn.setVisibility(View.GONE);
        llSwitch.setVisibility(View.INVISIBLE);
        btnResearch.setVisibility(View.INVISIBLE);
        btnBackHome.setVisibility(View.VISIBLE);
        btnFunction.setVisibility(View.VISIBLE);
        btnMap.setVisibility(View.VISIBLE);
        if (isBuy) {
            btnMap.setBackgroundResource(R.drawable.btn_buy_header_map);
        } else {
            btnMap.setBackgroundResource(R.drawable.btn_rent_header_map);
        }
        if (isBuy) {
            tvTitle.setText("附近买房房源");
        } else {
            tvTitle.setText("附近出租房源");
        }
    }

    /**
     * Mirrors the locate header but uses the list drawables, because the same button leads back to
     * the nearby list here.
     */
    private void ensureMapHeader() {

        llOut.setVisibility(View.GONE);
        llIn.setVisibility(View.GONE);
        llSwitch.setVisibility(View.INVISIBLE);
        btnResearch.setVisibility(View.INVISIBLE);
        btnBackHome.setVisibility(View.VISIBLE);
        btnFunction.setVisibility(View.VISIBLE);
        btnMap.setVisibility(View.VISIBLE);
        if (isBuy) {
            btnMap.setBackgroundResource(R.drawable.btn_buy_header_list);
        } else {
            btnMap.setBackgroundResource(R.drawable.btn_rent_header_list);
        }
        if (isBuy) {
            tvTitle.setText("附近买房小区");
        } else {
            tvTitle.setText("附近租房小区");
        }
    }

    /**
     * The more page has no function or map button, only the back-home button.
     */
    private void ensureMoreHeader() {

        llOut.setVisibility(View.GONE);
        llIn.setVisibility(View.GONE);
        llSwitch.setVisibility(View.INVISIBLE);
        btnFunction.setVisibility(View.INVISIBLE);
        btnBackHome.setVisibility(View.VISIBLE);
        btnResearch.setVisibility(View.INVISIBLE);
        btnMap.setVisibility(View.INVISIBLE);
        tvTitle.setText(R.string.more);
    }

    /**
     * Here the function button is labelled search; its handler reads the SearchFragment parameters
     * and opens TO_SEARCH_LIST.
     */
    private void ensureSearchHeader() {

        llOut.setVisibility(View.GONE);
        llIn.setVisibility(View.GONE);
        llSwitch.setVisibility(View.INVISIBLE);
        btnFunction.setVisibility(View.VISIBLE);
        btnFunction.setText(R.string.search_str);
        btnBackHome.setVisibility(View.VISIBLE);
        btnResearch.setVisibility(View.INVISIBLE);
        btnMap.setVisibility(View.INVISIBLE);
        if (isBuy) {
            tvTitle.setText("买房房源搜索");
        } else {
            tvTitle.setText("租房房源搜索");
        }
    }

    /**
     * The result list hides back-home and shows the research button, whose click returns to
     * TO_SEARCH.
     */
    private void ensureSearchListHeader() {

        llOut.setVisibility(View.GONE);
        llIn.setVisibility(View.GONE);
        llSwitch.setVisibility(View.INVISIBLE);
        btnResearch.setVisibility(View.VISIBLE);
        btnBackHome.setVisibility(View.INVISIBLE);
        btnFunction.setVisibility(View.INVISIBLE);
        btnMap.setVisibility(View.INVISIBLE);
        tvTitle.setText(R.string.list_search);
        if (isBuy) {
            tvTitle.setText("买房搜索结果");
        } else {
            tvTitle.setText("租房搜索结果");
        }
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        // The house type picks both isBuy and which map layout to inflate.
        if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
            isBuy = true;
            // Inflated with a null parent, so the container has no parent view.
            mMapViewContainer = LayoutInflater.from(this).inflate(R.layout.house_buy_map, null);
        } else {
            isBuy = false;
            mMapViewContainer = LayoutInflater.from(this).inflate(R.layout.house_rent_map, null);
        }
        mMapView = (MapView) mMapViewContainer.findViewById(R.id.house_map);

        btnFunction = (Button) findViewById(R.id.btn_header_function);
        btnFunction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // What the function button does depends on mCurrentTo. On search it submits the
                // parameters. On history or contact it calls clear(true), and on favorite it calls
                // clear(false). On any other page it does nothing.
                if (TO_SEARCH.equals(mCurrentTo)) {
                    Map<String, String> searchParams = ((SearchFragment) mFragment).getParams();
                    switchTo(TO_SEARCH_LIST, searchParams);
                } else if (TO_HISTORY.equals(mCurrentTo) || TO_CONTACT.equals(mCurrentTo)) {
                    ((HistoryFragment) mFragment).clear(true);
                } else if (TO_FAVORITE.equals(mCurrentTo)) {
                    ((HistoryFragment) mFragment).clear(false);
                }

            }
        });

        btnBackHome = (Button) findViewById(R.id.btn_header_back_home);
        btnBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backStrategy();
                // backStrategy runs before finish, so the cleanup happens while the activity is
                // still alive.
                finish();
            }
        });
        btnResearch = (Button) findViewById(R.id.btn_header_research);
        btnResearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTo(TO_SEARCH);
            }
        });
        btnMap = (Button) findViewById(R.id.btn_header_map);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the map and the nearby list; on every other page this button is
                // hidden by its header method, and the handler ignores it.
                if (TO_MAP.equals(mCurrentTo)) {
                    switchTo(TO_LOCATE);
                } else if (TO_LOCATE.equals(mCurrentTo)) {
                    switchTo(TO_MAP);
                }
            }
        });

        // The selected state of these two views shows which history subpage is active; clicks come
        // from the separate v_history_switch_* views.
        mOutContact = findViewById(R.id.tv_history_switch_contacted);
        mOutHistory = findViewById(R.id.tv_history_switch_read);
        llOut = findViewById(R.id.ll_header_history_switcher_out);
        llIn = findViewById(R.id.ll_header_history_switcher_in);
        llSwitch = findViewById(R.id.ll_header_history_switcher_out);

        tabbarFavorite = findViewById(R.id.ll_tabbar_favorite);
        tabbarHistory = findViewById(R.id.ll_tabbar_history);
        tabbarLocate = findViewById(R.id.ll_tabbar_locate);
        tabbarMore = findViewById(R.id.ll_tabbar_more);
        tabbarSearch = findViewById(R.id.ll_tabbar_search);

        tabbarFavorite.setOnClickListener(mTabButtonClickListener);
        tabbarHistory.setOnClickListener(mTabButtonClickListener);
        tabbarLocate.setOnClickListener(mTabButtonClickListener);
        tabbarMore.setOnClickListener(mTabButtonClickListener);
        tabbarSearch.setOnClickListener(mTabButtonClickListener);

        tvTitle = (TextView) findViewById(R.id.tv_header_title);

        findViewById(R.id.v_history_switch_contact).setOnClickListener(inClickListener);
        findViewById(R.id.v_history_switch_read).setOnClickListener(inClickListener);
    }

    /**
     * Clears all five tabs and then selects btn, so at most one tab is highlighted at a time.
     */
    private void selectBarBtn(View btn) {
        tabbarFavorite.setSelected(false);
        tabbarHistory.setSelected(false);
        tabbarLocate.setSelected(false);
        tabbarMore.setSelected(false);
        tabbarSearch.setSelected(false);
        btn.setSelected(true);
    }

    private void selectContact() {
        mOutContact.setSelected(true);
        mOutHistory.setSelected(false);
    }

    private void selectRead() {
        mOutContact.setSelected(false);
        mOutHistory.setSelected(true);
    }

    protected View.OnClickListener mTabButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An id not listed below leaves to null, and switchTo ignores null.
            String to = null;

            switch (v.getId()) {

                case R.id.ll_tabbar_favorite:
                    to = TO_FAVORITE;
                    break;
                case R.id.ll_tabbar_history:
                    to = TO_HISTORY;
                    break;
                case R.id.ll_tabbar_locate:
                    to = TO_LOCATE;
                    break;
                case R.id.ll_tabbar_more:
                    to = TO_MORE;
                    break;
                case R.id.ll_tabbar_search:
                    to = TO_SEARCH;
                    break;
            }

            switchTo(to);
        }
    };
    /**
     * The Y position of the last ACTION_DOWN, used at ACTION_UP to measure the vertical drag.
     */
    int firstY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstY = (int) e.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The drag is the up Y minus the down Y; for example, a press at 400 released at
                // 250 passes -150 to showOrHideSearchBar.
                if (mFragment instanceof SearchFragment) {
                    ((SearchFragment) mFragment).showOrHideSearchBar((int) (e.getY() - firstY));
                }
                break;
        }
        // The event is always passed on, so the drag measurement only observes touches and never
        // consumes them.
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onBackPressed() {
        backStrategy();
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        asyncLoadUI();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Switcher clicks set the selection and then switch; switchTo also calls selectRead or
     * selectContact, so the marker matches the page even when the switch comes from elsewhere.
     */
    private View.OnClickListener inClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.v_history_switch_read:
                    selectRead();
                    switchTo(TO_HISTORY);
                    break;
                case R.id.v_history_switch_contact:
                    selectContact();
                    switchTo(TO_CONTACT);
                    break;

            }

        }
    };

    /**
     * 切换对应地页面 to 对应地页面 args 对应页面地参数
     */
    public void switchTo(String to, Object... args) {

        // 地图和附近页面都对应"附近"标签
        int selectFlag = R.id.ll_tabbar_locate;

        // A null key or the key already shown does nothing. For example, tapping the history tab
        // while on history leaves the fragment in place, but tapping contact builds a
        // HistoryFragment with SHOW_CONTACTED.
        if (to != null && !to.equals(mCurrentTo)) {
            // The outgoing fragment is kept so that its onDestroyView can be called after the
            // replace is scheduled.
            Fragment delFragment = mFragment;

            if (TO_SEARCH.equals(to)) {
                mFragment = new SearchFragment();
                ensureSearchHeader();
                selectFlag = R.id.ll_tabbar_search;
            } else if (TO_MAP.equals(to)) {
                mFragment = MapFragment.newInstance();
                ensureMapHeader();
            } else if (TO_LOCATE.equals(to)) {
                mFragment = new HouseExpandableListFragment(to);
                ensureLocateHeader();
            } else if (TO_SEARCH_LIST.equals(to)) {
                // args[0] must be the Map<String, String> of search parameters, which the function
                // button handler takes from SearchFragment.getParams().
                mFragment = new HouseExpandableListFragment(to, (Map<String, String>) args[0]);
                ensureSearchListHeader();
                selectFlag = R.id.ll_tabbar_search;
            } else if (TO_MORE.equals(to)) {
                mFragment = new MoreFragment();
                selectFlag = R.id.ll_tabbar_more;
                ensureMoreHeader();
            } else if (TO_HISTORY.equals(to)) {
                mFragment = new HistoryFragment(HistoryFragment.SHOW_HISTORY);
                ensureHistoryHeader();
                selectRead();
                selectFlag = R.id.ll_tabbar_history;
            } else if (TO_FAVORITE.equals(to)) {
                mFragment = new HistoryFragment(HistoryFragment.SHOW_FAV);
                selectFlag = R.id.ll_tabbar_favorite;
                ensureFavHeader();
            } else if (TO_CONTACT.equals(to)) {
                mFragment = new HistoryFragment(HistoryFragment.SHOW_CONTACTED);
                ensureHistoryHeader();
                selectContact();
                selectFlag = R.id.ll_tabbar_history;
            } else {
                selectFlag = 0;
            }
            // replace tags the new fragment with its page key; commit schedules the change rather
            // than running it at once.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.common_layout, mFragment, to)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
            // mCurrentTo changes here, after the new fragment is in mFragment, so the header
            // handlers always see a matching pair.
            mCurrentTo = to;
            // TO_MAP and TO_LOCATE keep the default selectFlag, so both pages highlight the locate
            // tab.
            selectBarBtn(findViewById(selectFlag));
            if (delFragment != null) {
                delFragment.onDestroyView();
            }
        }
    }

}
