/*
 * Runs the app's home screen: a drawer, a ViewPager with one ListPostFragment per menu category,
 * an optional static web home page, a search box, ads, a rating prompt and push-notification
 * links. onCreate looks up the views, then either builds the content through setupContent or, when
 * the splash screen found nothing, shows an error layout whose Retry button runs LoadHomepage,
 * which reloads the menu and calls setupContent. The inherited cat_pages_menu is the shared state
 * read by the pager adapter, the page-change listener, the drawer and the push handler. Within
 * setupContent the menu must be loaded before the pager is built, and the pager before the action
 * bar, which dereferences mViewPager.
 */
package com.zalverel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Category;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.push.Device;
import com.zalverel.tasks.LoadingSettingData;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MLWebViewWithLoading;
import com.zalverel.tools.ZalverelAPI;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.RateMeMaybe;
import com.zalverel.tools.SerialExecutor;
import com.zalverel.tools.SettingsUtils;
import com.zalverel.tools.ShakeSensorListener;
import com.zalverel.tools.ToolbarUtils;
import com.zalverel.tools.Utils;
import com.zalverel.views.HomePageViewPager;
import com.zalverel.views.ZalverelWebChromeClient;
import com.osegredo.app.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomepageActivity extends DrawerFragmentActivity {
    private static final String TAG = "HomepageActivity";

    /**
     * Intent extra keys. EXTRA_TAB_SELECTED carries a category slug that onNewIntent passes to
     * getPositionBySlug, and EXTRA_HOMEPAGE is a boolean that shows or hides the web home.
     */
    public static String EXTRA_TAB_SELECTED = "TAB_SELECTED";
    public static String EXTRA_HOMEPAGE = "SHOW_HOMEPAGE";
    /**
     * loadFromPush acts only when this key is present, then picks EXTRA_POST_ID before EXTRA_URL.
     */
    public static String EXTRA_IS_FROM_PUSH = "EXTRA_IS_FROM_PUSH";
    public static String EXTRA_POST_ID = "EXTRA_POST_ID";
    public static String EXTRA_URL = "EXTRA_URL";
    private final int REQUEST_WRITE_EXTERNAL_STORAGE = 99;

    private TabLayout tabLayout;
    private ActionBar actionBar;
    private ImageView logo;

    private HomePageViewPager mViewPager;
    private MyFragmentPagerAdapter pagerAdapter;

    /**
     * The category the user is on. It is replaced on page selection, when the menu holds a single
     * entry, and after a push post is opened.
     */
    public Category mCurrentCat = new Category();
    public Post mCurrentArticle = new Post();
    public boolean updateDrawer = false;
    private int mCurrentDown = 0;
    /**
     * Pager position last reported by onPageSelected.
     */
    private int menuPageSelected = 0;

    private boolean fromSelection = false;
    /**
     * When true, the error layout is shown instead of content. It starts as the splash screen's
     * value and LoadHomepage rewrites it.
     */
    private boolean nothing_to_display = false;
    private boolean pagesGot = false;
    /**
     * True while the static web home is shown, so onBackPressed walks that web view's history
     * first.
     */
    private boolean homeShowing = false;

    private MLWebViewWithLoading homeWebView;

    private LinearLayout layout_error;
    private LinearLayout layout_content;
    private Button btn_retry_connection;

    private ZalverelAPI api = new ZalverelAPI();

    /**
     * Passed as FIRST_LOAD to the next fragment getItem creates, then cleared. So only the first
     * category page built gets true, unless a push article cleared it earlier.
     */
    private Boolean firstLoad = true;

    private SerialExecutor serialExecutor;
    private ExecutorService executor;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Zero animation resources suppress the transition into this activity.
        overridePendingTransition(0, 0);

        nothing_to_display = SplashScreenActivity.nothing_to_display;

        // A single worker thread, wrapped in SerialExecutor and handed to every ListPostFragment,
        // so work submitted by all category pages goes through that one thread, until onDestroy.
        executor = Executors.newSingleThreadExecutor();
        serialExecutor = new SerialExecutor(executor);

        // StrictMode exists from API 9. The permit-all policy lets this thread do the disk and
        // network reads called directly here, such as the HTTP menu fallback in loadMenuData and
        // api.getPost in loadFromPush.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Must run first: every later step reads the views and action bar that initializeView
        // looks up.
        initializeView();
        initializeBottomAdd();

        // Only a warning; content setup still goes ahead, possibly from the local database.
        if (!CommonFunctions.hasInternet(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
        }

        if (!nothing_to_display) {
            setupContent();
		}
		else{
			layout_error.setVisibility(View.VISIBLE);
			layout_content.setVisibility(View.GONE);
			btn_retry_connection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(CommonFunctions.hasInternet(getApplicationContext())){
						// A new task is created per click because an AsyncTask instance can
						// execute only once.
						new LoadHomepage().execute();
					}
					else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
					}
				}
			});
		}        
		// The rating prompt and demo check run whether content or the error layout was shown.
		initializeRate();
		initializeDemoMode(savedInstanceState);
		
		// Receives "downloading-posts" broadcasts. The receiver removes itself after the first
		// broadcast whose "start" extra is false or missing, or at onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(loadingPostsReceiver, new IntentFilter("downloading-posts"));
		
	}
	
	/**
	 * Order matters: the menu must exist before the drawer and pager read it, and setUpActionBar
	 * needs the pager created by setupViewPager.
	 */
	private void setupContent(){
		loadMenuData();
		setupNavigationDrawer();
		displayViewPost();
		setupHomePage();
		setupViewPager();
		// Settings load two seconds later on the thread-pool executor, so the task does not wait
		// behind AsyncTask's default serial queue.
		setupSettingsWithDelay(2000);
		setUpActionBar();
		loadFromPush();
	}
	
	private void setupSettingsWithDelay(int ms){
		new Handler().postDelayed(new Runnable(){
	        @Override
	        public void run() {
				new LoadingSettingData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }
	    }, ms);
	}
	
	/**
	 * Also assigns the inherited navigationView and mDrawerLayout fields, which later drawer code
	 * relies on.
	 */
	protected void initializeView(){
		setContentView(R.layout.activity_homepage);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
		navigationView = (NavigationView) findViewById(R.id.navigationView);

		logo = (ImageView)findViewById(R.id.actionbar_logo);



		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

        ToolbarUtils.setupActionBar(this, toolbar);
        ToolbarUtils.setBackgroundColor(this, toolbar);

        int color = ToolbarUtils.getBackgroundColor(this);
        // A result of 0 leaves the tab layout's own background untouched.
        if (color != 0) {
            tabLayout.setBackgroundColor(color);
        }

        // With dark action-bar text, the tab text, the indicator and the wrapped menu icon are
        // tinted gray. The wrap lets the tint apply through DrawableCompat on older platforms.
        if (SettingsUtils.isActionBarTextDark()) {
            tabLayout.setTabTextColors(Color.GRAY, Color.GRAY);
            tabLayout.setSelectedTabIndicatorColor(Color.GRAY);

            Drawable sandwish = getResources().getDrawable(R.drawable.ic_menu_white_24dp);
            Drawable compatSandwish = DrawableCompat.wrap(sandwish);
            DrawableCompat.setTint(compatSandwish, Color.GRAY);

            actionBar.setHomeAsUpIndicator(compatSandwish);
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        }

		homeWebView = (MLWebViewWithLoading)findViewById(R.id.home_webview);
		btn_retry_connection = (Button)findViewById(R.id.btn_retry_connection);
		layout_error = (LinearLayout)findViewById(R.id.layout_error);
		layout_content = (LinearLayout)findViewById(R.id.layout_content);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	}
	
		
	/**
	 * A bottom ad is inserted at start-up only when bottom ads are configured. Otherwise the top
	 * ad comes later from loadingPostsReceiver.
	 */
	protected void initializeBottomAdd(){
		if(SettingsUtils.isBottomAds()){
			RelativeLayout bottomAdLay = (RelativeLayout)findViewById(R.id.bottom_ad);
			bottomAdLay.setVisibility(View.VISIBLE);
			CommonFunctions.insertAd(this, this, bottomAdLay, false);
		}
	}

	protected void initializeTopAdd(){
		if(!SettingsUtils.isBottomAds()){
			RelativeLayout topAdLay = (RelativeLayout)findViewById(R.id.top_ad);
			// The visibility check means the top ad is inserted at most once, however many times
			// this runs.
			if(topAdLay.getVisibility()!=View.VISIBLE){
				topAdLay.setVisibility(View.VISIBLE);
				CommonFunctions.insertAd(this, this, topAdLay, false);
			}
		}
	}
	
	/**
	 * Prompt thresholds come from integer resources: launches and days before the first prompt,
	 * and again after it.
	 */
	protected void initializeRate(){
		int launches_before = BaseApplication.getInstance().getResources().getInteger(R.integer.rateme_launches_initial);
		int launches_after = BaseApplication.getInstance().getResources().getInteger(R.integer.rateme_launches_after);
		int days_before = BaseApplication.getInstance().getResources().getInteger(R.integer.rateme_days_initial);
		int days_after = BaseApplication.getInstance().getResources().getInteger(R.integer.rateme_days_after);
		RateMeMaybe rmm = new RateMeMaybe(this);
		rmm.setPromptMinimums(launches_before, days_before, launches_after, days_after);
		rmm.setDialogMessage(BaseApplication.getInstance().getResources().getString(R.string.rate_me_message));
		rmm.setDialogTitle(BaseApplication.getInstance().getResources().getString(R.string.rate_me_title));
		rmm.setPositiveBtn(BaseApplication.getInstance().getResources().getString(R.string.rate_me_positive));
		rmm.setNeutralBtn(BaseApplication.getInstance().getResources().getString(R.string.rate_me_neutral));
		rmm.setNegativeBtn(BaseApplication.getInstance().getResources().getString(R.string.rate_me_negative));
		rmm.run();
	}
	
	
	/**
	 * The shake dialog opens only on a fresh start: savedInstanceState is non-null after
	 * recreation, such as rotation.
	 */
	protected void initializeDemoMode(Bundle savedInstanceState){
		if(SettingsUtils.isInDemoModeButHasNoUrl()){
			if(savedInstanceState==null)
			{
				ShakeSensorListener.getShakeListener().showDialog(null);
			}
		}
	}
	
	
	/**
	 * Clearing loaded makes getItemPosition return POSITION_NONE for each category page, so the
	 * pager rebuilds them on its next notifyDataSetChanged.
	 */
	protected void setAllCategoriesToUnloaded(){
		for(int i = 0; i < cat_pages_menu.getList_categories().size(); ++i){
			cat_pages_menu.getList_categories().get(i).loaded = false;
		}
	}
	
	
	/**
	 * Reads the menu from the database first and falls back to HTTP only when online and the
	 * database gave null.
	 */
	protected void loadMenuData(){
		
		cat_pages_menu = CommonFunctions.getAllForLeftMenuFromDB(this);
		if(CommonFunctions.hasInternet(this) && cat_pages_menu == null){
			cat_pages_menu = CommonFunctions.getAllForLeftMenuViaHttp(this);
		}
		if(cat_pages_menu!=null){
			// More than one entry in total, for example 3 categories plus 1 page, marks every
			// category unloaded. With one category and no pages the sum is 1, so that category
			// becomes mCurrentCat instead.
			if(cat_pages_menu.getList_categories()!=null && (cat_pages_menu.getList_categories().size()+cat_pages_menu.getList_pages().size()>1)){
				setAllCategoriesToUnloaded();
			}
			else{
				if(!cat_pages_menu.getList_categories().isEmpty()){
					mCurrentCat = cat_pages_menu.getList_categories().get(0);
				}
			}
			// The menu's pages are fetched too, to be read offline.
			for(Page page : cat_pages_menu.getList_pages()){
				downloadPage(page);
			}
		}
		
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the app returns from the background, the drawer is built again from the current
		// menu.
		if(BaseApplication.wasInBackground){
			setupNavigationDrawer();
		}
		if(cat_pages_menu != null){
			mCurrentDown = 0;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(pagerAdapter!=null){
	        // An unknown or missing slug gives -1, which leaves the current tab selected.
	        String selTab = intent.getStringExtra(EXTRA_TAB_SELECTED);
			int posTab = pagerAdapter.getPositionBySlug(selTab);
			if (posTab!=-1){
				mViewPager.setCurrentItem(posTab);
			}
		}
		if(homeWebView!=null){
			// The web home is shown only when EXTRA_HOMEPAGE is true; a missing extra hides it.
			if(intent.getBooleanExtra(EXTRA_HOMEPAGE, false)){
				homeWebView.setVisibility(View.VISIBLE);
			}
			else{
				homeWebView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BaseApplication.activityPaused();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(loadingPostsReceiver);
		// shutdown lets tasks already queued finish but rejects new ones, so fragments still
		// holding serialExecutor cannot submit afterwards.
		executor.shutdown();
	}
  
	
	@Override
    public void onBackPressed() {
		// Back first steps through the static home's web history; only when it cannot go back does
		// the default handling run.
		if (homeShowing && homeWebView!=null && homeWebView.canGoBack()){
			homeWebView.goBack();
			return;
		}
    	super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_homepage, menu);
		
		
		final MenuItem itemSearch = menu.findItem(R.id.action_search);
		// Search is hidden entirely when the show_search resource is false.
		if(!BaseApplication.getInstance().getResources().getBoolean(R.bool.show_search)){
			itemSearch.setVisible(false);
		}
		else{
			
			final SearchView searchView = (SearchView)itemSearch.getActionView();



            // The gray styling for dark action-bar text is set here and again in each listener
            // below: on query change, on close-button motion, on close click and on search click.
            if (SettingsUtils.isActionBarTextDark()) {
                ((EditText) searchView.findViewById(R.id.search_src_text))
                        .setTextColor(Color.GRAY);
                ((EditText) searchView.findViewById(R.id.search_src_text))
                        .setHintTextColor(Color.LTGRAY);
                ((ImageView) searchView.findViewById(R.id.search_button))
                        .setColorFilter(Color.GRAY);
                ((ImageView) searchView.findViewById(R.id.search_close_btn))
                        .setColorFilter(Color.GRAY);
            }

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					searchFor(query);

					// After a submit the box is cleared and iconified. Returning false lets
					// SearchView also perform its default action.
					searchView.setQuery("", false);
					searchView.setIconified(true);
					return false;
				}
				
				@Override
				public boolean onQueryTextChange(String newText) {

                    if (SettingsUtils.isActionBarTextDark()) {
                        ((EditText) searchView.findViewById(R.id.search_src_text))
                                .setTextColor(Color.GRAY);
                        ((EditText) searchView.findViewById(R.id.search_src_text))
                                .setHintTextColor(Color.LTGRAY);
                        ((ImageView) searchView.findViewById(R.id.search_button))
                                .setColorFilter(Color.GRAY);
                        ((ImageView) searchView.findViewById(R.id.search_close_btn))
                                .setColorFilter(Color.GRAY);

                    }

					return false;
				}
			});

				searchView.findViewById(R.id.search_close_btn).setOnGenericMotionListener(new View.OnGenericMotionListener() {
					@Override
					public boolean onGenericMotion(View v, MotionEvent event) {

                        if (SettingsUtils.isActionBarTextDark()) {
                            ((EditText) searchView.findViewById(R.id.search_src_text))
                                    .setTextColor(Color.GRAY);
                            ((EditText) searchView.findViewById(R.id.search_src_text))
                                    .setHintTextColor(Color.LTGRAY);
                            ((ImageView) searchView.findViewById(R.id.search_button))
                                    .setColorFilter(Color.GRAY);
                            ((ImageView) searchView.findViewById(R.id.search_close_btn))
                                    .setColorFilter(Color.GRAY);
                        }
						return false;
                   }
				});



			ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
			closeButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {

					// Looked up through the activity rather than searchView, using the same
					// search_src_text id.
					EditText et = (EditText) findViewById(R.id.search_src_text);
                    if (SettingsUtils.isActionBarTextDark()) {
                        ((EditText) searchView.findViewById(R.id.search_src_text))
                                .setTextColor(Color.GRAY);
                        ((EditText) searchView.findViewById(R.id.search_src_text))
                                .setHintTextColor(Color.LTGRAY);
                        ((ImageView) searchView.findViewById(R.id.search_button))
                                .setColorFilter(Color.GRAY);
                        ((ImageView) searchView.findViewById(R.id.search_close_btn))
                                .setColorFilter(Color.GRAY);
                    }

					et.setText("");
					searchView.setQuery("", false);
					// Collapses both the view and its menu item, then restores the logo hidden by
					// the search click listener.
					searchView.onActionViewCollapsed();
					itemSearch.collapseActionView();
					logo.setVisibility(View.VISIBLE);

				}
			});

			searchView.setOnSearchClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The logo is hidden while the search field is expanded, so the two do not
					// share the toolbar.
					if(logo != null) {
						logo.setVisibility(View.GONE);
					}

                    if (SettingsUtils.isActionBarTextDark()) {
                        ((EditText) searchView.findViewById(R.id.search_src_text))
                                .setTextColor(Color.GRAY);
                        ((EditText) searchView.findViewById(R.id.search_src_text))
                                .setHintTextColor(Color.LTGRAY);
                        ((ImageView) searchView.findViewById(R.id.search_button))
                                .setColorFilter(Color.GRAY);
                        ((ImageView) searchView.findViewById(R.id.search_close_btn))
                                .setColorFilter(Color.GRAY);
                    }
				}
			});

			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					if(logo != null) {
						logo.setVisibility(View.VISIBLE);
					}
					return false;
				}
			});
			
			searchView.setQueryHint(getResources().getString(R.string.msg_search));
		}
		return true;
	}

	
	/**
	 * An empty query does nothing even when online; only non-empty text opens SearchActivity.
	 * Offline, a toast is shown instead.
	 */
	private void searchFor(String search){
		
		Log.i("SEARCH",  "query: " + search);
		
		if(CommonFunctions.hasInternet(getApplicationContext())){
			if(!search.equals("")){
				Intent i = new Intent(getApplicationContext(), SearchActivity.class);
				i.putExtra(SearchActivity.EXTRA_SEARCH, search);
				startActivity(i);
				overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
            }
		}
		else{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // The saved category index is always 0; nothing_to_display is saved alongside it.
        int mCatIndex = 0;
		outState.putInt("catIndex", mCatIndex);
		outState.putBoolean("nothingToDisplay", nothing_to_display);
		// An exception from the superclass save is logged to Crashlytics and swallowed, so the
		// activity carries on.
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			Crashlytics.log(e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar's home button opens the drawer from the start edge rather than
				// navigating up.
				mDrawerLayout.openDrawer(Gravity.START);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}


	protected void setupViewPager(){
		// The adapter and pager are created once; later calls, such as the one from LoadHomepage,
		// reuse them.
		if (pagerAdapter==null){
			pagerAdapter = new MyFragmentPagerAdapter();
		}
		if (mViewPager==null){
			mViewPager = (HomePageViewPager)findViewById(R.id.homepage_pager);

			mViewPager.setOffscreenPageLimit(0);


			mViewPager.setAdapter(pagerAdapter);

		}
		// Makes the pager ask getItemPosition about each existing fragment, so pages whose
		// categories were marked unloaded are recreated.
		pagerAdapter.notifyDataSetChanged();
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				menuPageSelected = position;
				fromSelection = false;
				// Pager positions index the same category list that getCount and getItem use, so
				// position n is category n.
				mCurrentCat = cat_pages_menu.getList_categories().get(position);
				Log.e("posts", String.valueOf(mViewPager.getChildCount()));
			}
		});

	}


	
	/**
	 * Utils.pushOpened is set before anything opens, so a given push is acted on once even if this
	 * runs again. A post id that matches a menu page opens PageActivity. Any other non-zero id is
	 * fetched, stored and opened in ArticleActivity, and a URL opens WebActivity.
	 */
	protected void loadFromPush(){
		if(getIntent().hasExtra(EXTRA_IS_FROM_PUSH)){
			
			if(getIntent().hasExtra(EXTRA_POST_ID) && !Utils.pushOpened){
                // A default of 0 stands for no usable id; with 0, neither PageActivity nor
                // ArticleActivity is started.
                int postid = getIntent().getIntExtra(EXTRA_POST_ID, 0);
				Utils.pushOpened = true;
				Page page = null;
				
				if(cat_pages_menu==null){
					cat_pages_menu = CommonFunctions.getAllForLeftMenu(this);
				}
				
				if(cat_pages_menu!=null){
					page = PageActivity.getPage(postid, cat_pages_menu.getList_pages());
					if (postid!=0 && page != null){
						Intent i = new Intent(this, PageActivity.class);
						i.putExtra(PageActivity.EXTRA_ID, postid);
						i.putExtra(PageActivity.EXTRA_URL, page.getMl_link());
						startActivity(i);
						overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
						return;
					}
				}
				if (postid!=0){
					// Fetched here, then stored as a one-element list in the database before
					// ArticleActivity is started with only the id.
					mCurrentArticle = api.getPost(postid);
					if (mCurrentArticle!=null){
						List<Post> posts= new ArrayList<Post>();
						posts.add(mCurrentArticle);

						CommonFunctions.storePostInDb(getApplicationContext(), posts, null);

						if(cat_pages_menu!=null && !cat_pages_menu.getList_categories().isEmpty()){
							mCurrentCat = cat_pages_menu.getList_categories().get(0);
						}
						

						// The category page created after this receives FIRST_LOAD false.
						firstLoad = false;

						if(mCurrentArticle != null){
							Intent i = new Intent(this, ArticleActivity.class);
							i.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, postid);
							startActivity(i);
							overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
						}
					}
				}
			}
			else if(getIntent().hasExtra(EXTRA_URL) && !Utils.pushOpened){
				Utils.pushOpened = true;
				Intent i = new Intent(this, WebActivity.class);
				// WebActivity receives the URL under PageActivity's EXTRA_URL key.
				i.putExtra(PageActivity.EXTRA_URL, getIntent().getStringExtra(EXTRA_URL));
				startActivity(i);
				overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
			}
		}
	}
	
	
	/**
	 * Supplies one ListPostFragment per category and reads cat_pages_menu live, so a new menu
	 * shows after notifyDataSetChanged.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter() {
			super(getSupportFragmentManager());
		}

		/**
		 * Holds only the most recently created fragment; each getItem call overwrites it.
		 */
		public ListPostFragment categoriesFragment = null;

		@Override
		public int getCount() {
			if(cat_pages_menu!=null){
				return cat_pages_menu.getList_categories()==null?0:cat_pages_menu.getList_categories().size();
			}
			return 0;
		}
		@Override
		public CharSequence getPageTitle(int position) {

			return cat_pages_menu.getList_categories().get(position).getName();
		}

		@Override
		public Fragment getItem(int index) {

			Fragment result = null;
			if(cat_pages_menu!=null){
				// Each new fragment shares the single serialExecutor and gets its Category
				// serialized into its arguments.
				Category cat = cat_pages_menu.getList_categories().get(index);
				categoriesFragment = new ListPostFragment();
				categoriesFragment.setExecutor(serialExecutor);

				Bundle bundle = new Bundle();
				bundle.putSerializable(ListPostFragment.SERIALIZATION, cat);
				bundle.putSerializable(ListPostFragment.FIRST_LOAD, firstLoad);
				firstLoad = false;

				categoriesFragment.setArguments(bundle);

				result =  categoriesFragment;
			}
			return result;
		}

		// Recreate the page when its category is unloaded or the list view preference changed
		@Override
		public int getItemPosition(Object object){

			int result = PagerAdapter.POSITION_NONE;
			// The list-view preference is read on every call, so a change is picked up at the next
			// notifyDataSetChanged.
			boolean new_extended_view = new MySharedPreferences(HomepageActivity.this).getPreferencesView();


			// The cast holds because getItem only ever creates ListPostFragment instances.
			ListPostFragment f = (ListPostFragment)object;
			Bundle bundle = f.getArguments();
			final Category cat = (Category)(bundle.getSerializable(ListPostFragment.SERIALIZATION));

			// Example: a loaded category whose extended_view is false, while the preference is now
			// true, is updated and gets POSITION_NONE, so its page is rebuilt. If the two match,
			// it gets POSITION_UNCHANGED and the page is kept.
			if(!cat.loaded){
				Log.i("Update Cat", "Updated " + cat.name);
				cat.extended_view = new_extended_view;
			}
			else{
				if(new_extended_view != cat.extended_view){
					cat.extended_view = new_extended_view;
				}
				else{
					result = PagerAdapter.POSITION_UNCHANGED;
				}
			}
			return result;

		}
		
		/**
		 * Gives the index of the first category whose slug equals the argument, or -1 for a null
		 * slug, no menu, a null list or no match.
		 */
		public int getPositionBySlug(String slug){
			if (slug!=null && cat_pages_menu!=null){
				List<Category> categories = cat_pages_menu.getList_categories();
				if (categories!=null){
					for (Category cat:categories){
						if (slug.equals(cat.getSlug())){
							return categories.indexOf(cat);
						}
					}
				}
			}
			return -1;
		}
		
		/**
		 * Pops the whole back stack synchronously, one entry at a time, then refreshes the pager
		 * so its pages are re-evaluated.
		 */
		public void destroy(){
			FragmentManager fm = getSupportFragmentManager();
			while (fm.getBackStackEntryCount()>0){
				fm.popBackStackImmediate();
			}
			notifyDataSetChanged();
		}
		
	}

	public void setUpActionBar(){
		// Tabs are used only when the settings allow Android tabs and there is no static home.
		// HomePageViewPager's enabled flag is set to match.
		boolean usesTabs = SettingsUtils.willUseAndroidTab(this) && !SettingsUtils.hasStaticHome();
		if (usesTabs){
			mViewPager.enabled = true;

            if(tabLayout != null){
                tabLayout.setVisibility(View.VISIBLE);
                // Builds one tab per adapter page, titled by getPageTitle.
                tabLayout.setupWithViewPager(mViewPager);
            }
		}
		else {
			mViewPager.enabled = false;
            if(tabLayout != null){
                tabLayout.setVisibility(View.GONE);
            }
		}
	}
	
	
	public void displayViewPost(){
		layout_content.setVisibility(View.VISIBLE);
		layout_error.setVisibility(View.GONE);
	}
	
	
	/**
	 * home_page_type picks the home: 0 means no static home, 1 a page id appended to the page URL,
	 * and 2 a stored URL. Example: type 1, id 42 and home_page_full true give getPageUrl() +
	 * "42&full=true". Any other positive type leaves url null.
	 */
	void setupHomePage(){
		SharedPreferences settings = getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
		int type = settings.getInt("home_page_type", 0);
		String url = null;
		
		if (type > 0){
			// For any positive type, the web view gets this activity, a chrome client and a
			// progress indicator before a URL is loaded.
			homeWebView.setup(this, null);
			ZalverelWebChromeClient chCl=new ZalverelWebChromeClient(this, homeWebView, this);
			homeWebView.setWebChromeClient(chCl);
			homeWebView.enableProgress(true);
		}
		
		if (type==0){
			hideStaticHome();
		}
		else{			
			if (type==1){
				int number = settings.getInt("home_page_id", 0);
				url = SettingsUtils.getPageUrl()+number;
				
				boolean full = CommonFunctions.getBooleanPreference(settings, "home_page_full", false);
				if (full){
					url += "&full=true";
				}
			}
			if (type==2){
				// Only the stored-URL home disables opening the browser activity and ignores the
				// first URL.
				homeWebView.setAllowOpenBrowserActivity(false);
				url = settings.getString("home_page_url", null);
				homeWebView.setIgnoreFirstUrl(true);
			}
			showStaticHome();
			
			
			if(CommonFunctions.hasInternet(getApplicationContext())){
				homeWebView.loadHomepage(url);
				layout_error.setVisibility(View.GONE);
				layout_content.setVisibility(View.VISIBLE);
			}
			else{

				
				layout_error.setVisibility(View.VISIBLE);
				 layout_content.setVisibility(View.GONE);
				 homeWebView.setVisibility(View.INVISIBLE);
				// Replaces any Retry listener set in onCreate, so Retry now reruns setupHomePage,
				// which loads the home once a connection exists.
				btn_retry_connection.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 if(CommonFunctions.hasInternet(getApplicationContext())){
							 setupHomePage();
						 }
						else{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			
			
		}
	}
	
	void showStaticHome(){
		homeShowing = true;
		// Sets the action bar to standard navigation mode while the web home covers the content.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		homeWebView.setVisibility(View.VISIBLE);
	}

	void hideStaticHome(){
		homeShowing = false;
		// Re-runs configuration handling with the current configuration before the web view is
		// hidden.
		onConfigurationChanged(getResources().getConfiguration());
		homeWebView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Fetches a page's content, then recurses into its children only when the preload_children
	 * resource is true. Only children with a positive id are fetched: with children 5 and 0, only
	 * 5 and its own descendants are.
	 */
	void downloadPage(Page item){
		String url = item.getMl_link();
		CommonFunctions.getPageContent(this, item, url);
		boolean loadChildren = getResources().getBoolean(R.bool.preload_children);
		if (item.list_children.size()!=0 && loadChildren){
			for (Page child:item.list_children){
				if (child.getId()>0){
					downloadPage(child);
				}
			}
		}
	}
	
	/**
	 * Loads the menu again and sets nothing_to_display from whether one is loaded; registering the
	 * device with Device and building the home screen happen only when one is.
	 */
	private class LoadHomepage extends AsyncTask<Void, Void, Void> {
        public LoadHomepage() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both layouts stay hidden while the menu loads in the background.
            layout_error.setVisibility(View.GONE);
            layout_content.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            cat_pages_menu = CommonFunctions.getAllForLeftMenu(HomepageActivity.this);
            if(cat_pages_menu != null){
                nothing_to_display = false;

                // Registration with Device happens only when a menu was obtained.
                Device.getInstance().register();
            }
            else{

                Log.e("posts","nothing in posts");
                nothing_to_display = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With a menu, the home screen is built as onCreate builds it; without, Retry shows again.
            if(!nothing_to_display){
                setupContent();
            }
            else{
                // The content layout stays hidden from onPreExecute, so only the error layout and
                // its Retry button are visible.
                layout_error.setVisibility(View.VISIBLE);
            }
        }
    }

    private BroadcastReceiver loadingPostsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A true "start" extra marks loading as begun and is ignored. A false or missing one
            // means posts are done, so the top ad is inserted once.
            boolean start = intent.getBooleanExtra("start", false);
			if (!start){
                initializeTopAdd();
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    };

}
