/*
 * Shows the posts of one category in a staggered-grid RecyclerView, optionally wrapped by a MoPub
 * or AdMob Express ad adapter that the settings choose. onCreate reads the category and first-load
 * flag from the arguments and registers a local receiver for "downloading-posts". When a broadcast
 * for this category's slug reports the end of a download, loadPosts starts a ListPostLoaderTask
 * that fills list_posts. onCreateView, a swipe refresh and a resume after the app was in
 * background each start a LoadMoreListItems task, cancelling the one before. lockUI and unlockUI
 * toggle canOpen, which decides whether a tap opens ArticleActivity in the AdMob and plain
 * branches.
 */
package com.zalverel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.clockbyte.admobadapter.expressads.AdmobExpressRecyclerAdapterWrapper;
import com.clockbyte.admobadapter.expressads.ExpressAdPreset;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Category;
import com.zalverel.object.PostListItem;
import com.zalverel.tasks.ListPostLoaderTask;
import com.zalverel.tasks.LoadMoreListItems;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ListPostItemTouchListener;
import com.zalverel.tools.SettingsUtils;
import com.zalverel.tools.UiLocker;
import com.zalverel.views.CustomStaggeredGridLayoutManager;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.osegredo.app.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

// It shows a list of PostListItem.
public class ListPostFragment extends Fragment implements UiLocker {

    /**
     * Bundle keys that onCreate reads: SERIALIZATION holds the Category and FIRST_LOAD holds a
     * Boolean flag.
     */
    public static String SERIALIZATION = "CATEGORY";
    public static String FIRST_LOAD = "FIRST_LOAD";
    public static String TITLE = "TITLE";

    private RecyclerView mRecyclerView;
    private ListPostItemTouchListener mRecyclerTouchListener;

    /**
     * Passed to mAdapter, ListPostLoaderTask and the search scroll listener. loadPosts(posts, ...)
     * refills it with clear and addAll rather than reassigning it, so every holder of this
     * reference sees the new posts.
     */
    private List<PostListItem> list_posts = new ArrayList<>();
    private StaggeredGridLayoutManager mLayoutManager;
    private ListPostsAdapter mAdapter;
    /**
     * At most one of these two ad wrappers is created by a call to setupNativeAds. When either is
     * set, the RecyclerView shows the wrapper instead of mAdapter, and tap positions must be
     * mapped back to list_posts indexes.
     */
    private MoPubRecyclerAdapter mMopubAdapter;
    private AdmobExpressRecyclerAdapterWrapper admobExpressRecyclerAdapterWrapper;
    /**
     * Cap passed to setLimitOfAds for the AdMob Express wrapper.
     */
    private int admobNativeAdsLimit = 100;

    private Category clicked_cat;
    private TextView txt_nothing;
    private String text_nothing;

    private MaterialProgressBar loading_in_background;
    private ProgressBar loading_more;
    private SwipeRefreshLayout swipe_to_refresh;

    private LinearLayout layout_loading;

    private BroadcastReceiver loadingPostsReceiver;

    /**
     * Saved in onPostSelected just before an article opens, and restored in onResume, so returning
     * from the article keeps the scroll position.
     */
    private Parcelable recyclerViewState;
    /**
     * The LoadMoreListItems task last started by this fragment. Each new start, and onDestroyView
     * and onDestroy, cancel it first, so at most one of these tasks started here runs at a time.
     */
    private LoadMoreListItems loadMoreItemsThread;
    /**
     * True only for the first task started after onCreate. Every start passes it to
     * LoadMoreListItems and then clears it, so later refreshes pass false.
     */
    private Boolean firstPost = false;

    /**
     * When setExecutor runs before onCreateView, the initial load task runs on this executor;
     * otherwise it runs on the shared thread pool.
     */
    private Executor executor;

    public ListPostFragment() {    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The category and flag come from the arguments. A missing category becomes an empty
        // Category, so later getSlug and getName calls have an object.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            clicked_cat = (Category) bundle.getSerializable(SERIALIZATION);
            firstPost = (Boolean) bundle.getSerializable(FIRST_LOAD);
        }
        if (clicked_cat==null) {
            clicked_cat = new Category();
        }
        // Reacts only to broadcasts whose "category-slug" equals this category's slug. With
        // "start" true, it shows the background spinner only if posts are already listed and
        // CommonFunctions.downloading is set. With "start" false or absent, it hides the spinner
        // and reloads the list through loadPosts().
        loadingPostsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (clicked_cat!=null && intent.getStringExtra("category-slug")!=null && intent.getStringExtra("category-slug").equals(clicked_cat.getSlug())) {
                    boolean start = intent.getBooleanExtra("start", false);
                    Log.d("Downloading_posts","Match on category "+clicked_cat.getId());
                    Log.d("Downloading_posts",Boolean.toString(start));
                    if (start) {
                        if (list_posts.size() > 0 && CommonFunctions.downloading) {
                            if (loading_in_background != null) {
                                loading_in_background.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (loading_in_background != null) {
                            loading_in_background.setVisibility(View.GONE);
                        }
                        loadPosts();
                    }
                }
            }
        };
        // Registered on the fragment's lifetime rather than the view's, and unregistered in
        // onDestroy. Broadcasts therefore still arrive while the view is being recreated.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loadingPostsReceiver, new IntentFilter("downloading-posts"));
        // Created once per fragment over list_posts, so a recreated view reuses the same adapter
        // and data.
        mAdapter = new ListPostsAdapter(getContext(), list_posts);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ListPostFragment.this.onRefresh();
        }
    };

    /**
     * Locks article opening, cancels any running task and starts a new one. The new task gets the
     * swipe layout as its progress view and no loading_more view; it receives this fragment as its
     * UiLocker.
     */
    private void onRefresh() {
        lockUI();

        if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
            Log.d("Load_posts:", "canceled on swipe");
            loadMoreItemsThread.cancel(true);
        }
        loadMoreItemsThread = new LoadMoreListItems(   clicked_cat,
                getActivity(),
                null,
                swipe_to_refresh, firstPost, this);
        loadMoreItemsThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        firstPost = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Unlike onCreateView, the span count here depends only on orientation: two columns in
        // landscape, one otherwise.
        super.onConfigurationChanged(newConfig);

        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Two columns if the resources mark the layout as dual. Otherwise two only in landscape
        // with list_format "extended", which is also the default when the preference is unset.
        // Example: a non-dual device in landscape with any other saved format gets one column.
        boolean isDual = getResources().getBoolean(
                R.bool.is_dual);
        boolean isLandscape = getResources().getBoolean(
                R.bool.is_landscape);
        boolean showExtended = getActivity().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE).getString("list_format", "extended").equals("extended");


        if (!isDual) {
            isDual = isLandscape && showExtended;
        }

        View rootView = inflater.inflate(R.layout.fragment_grid_posts,
                container, false);

        txt_nothing = (TextView) rootView.findViewById(R.id.txt_no_result);
        loading_more = (ProgressBar) rootView.findViewById(R.id.loading_more);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.gridViewArticles);
        layout_loading = (LinearLayout) rootView.findViewById(R.id.layout_loading);
        swipe_to_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        loading_in_background = (MaterialProgressBar) rootView.findViewById(R.id.loading_in_background);
        // The background spinner is visible from view creation until the receiver or
        // loadPosts(posts, ...) hides it.
        loading_in_background.setVisibility(View.VISIBLE);

        setNothingLabel();

        swipe_to_refresh.setOnRefreshListener(refreshListener);

        // use a staggered grid layout manager
        mLayoutManager = new CustomStaggeredGridLayoutManager(isDual? 2: 1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Keeps up to five off-screen item views cached before they return to the shared pool.
        mRecyclerView.setItemViewCacheSize(5);

        // The decorator matches the column count chosen above.
        mRecyclerView.addItemDecoration(isDual? new ListPostDualItemDecorator(getContext()) : new ListPostItemDecorator(getContext()));
        // add on item touch
        if (mRecyclerTouchListener == null){
            mRecyclerTouchListener = new ListPostItemTouchListener(getActivity());
            mRecyclerTouchListener.setListener(new OnPostSelectedListener() {
                @Override
                public boolean onPostSelected(int position) {
                    boolean result = false;
                    // Save the scroll position before leaving for the article.
                    recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();

                    if (mMopubAdapter != null) {
                        // view type 0 is a content item, not an ad
                        if (mMopubAdapter.getItemViewType(position) == 0) {
                            // Maps the adapter position, which counts ad rows, to the index in
                            // list_posts.
                            int originalPosition = mMopubAdapter.getOriginalPosition(position);
                            Intent i = new Intent(getActivity(), ArticleActivity.class);
                            i.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, list_posts.get(originalPosition).id);
                            if (clicked_cat!=null) {
                                i.putExtra(ArticleActivity.EXTRA_CATEGORY_SLUG, clicked_cat.getSlug());
                            }
                            startActivity(i);
                            result = true;
                        }
                    } else if (admobExpressRecyclerAdapterWrapper != null) {
                        // The position is treated as content only if it is in range and the
                        // calculator says no ad can sit there. It is then converted to a
                        // list_posts index from the fetched ad count and the content count.
                        if ((admobExpressRecyclerAdapterWrapper.getItemCount() > position)
                                && !admobExpressRecyclerAdapterWrapper.getAdapterCalculator()
                                .canShowAdAtPosition(position, admobExpressRecyclerAdapterWrapper.getFetchedAdsCount())) {
                            int originalContentPosition = admobExpressRecyclerAdapterWrapper.getAdapterCalculator()
                                    .getOriginalContentPosition(position
                                            , admobExpressRecyclerAdapterWrapper.getFetchedAdsCount()
                                            , admobExpressRecyclerAdapterWrapper.getAdapter().getItemCount());
                            Intent i = new Intent(getActivity(), ArticleActivity.class);
                            i.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, list_posts.get(originalContentPosition).id);
                            if (clicked_cat!=null) {
                                i.putExtra(ArticleActivity.EXTRA_CATEGORY_SLUG, clicked_cat.getSlug());
                            }
                            if (canOpen)
                                startActivity(i);
                            // The tap counts as handled even when canOpen is false and no article
                            // opens.
                            result = true;
                        }
                    } else {
                        // Without an ad wrapper, adapter positions equal list_posts indexes.
                        Intent i = new Intent(getActivity(), ArticleActivity.class);
                        i.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, list_posts.get(position).id);
                        if (clicked_cat!=null) {
                            i.putExtra(ArticleActivity.EXTRA_CATEGORY_SLUG, clicked_cat.getSlug());
                        }
                        if (canOpen)
                            startActivity(i);
                        result = true;
                    }
                    return result;
                }
            });
        }

        // Start with the plain adapter, then swap in the ad wrapper if setupNativeAds builds one.
        // The MoPub wrapper is checked before the AdMob wrapper.
        mRecyclerView.setAdapter(mAdapter);
        Log.i("frag", "frag create view");
        if (setupNativeAds(mAdapter) == null) {
            mRecyclerView.setAdapter(mAdapter);
        } else if (mMopubAdapter != null) {
            mRecyclerView.setAdapter(mMopubAdapter);
        } else if (admobExpressRecyclerAdapterWrapper != null) {  // Admob Express
            mRecyclerView.setAdapter(admobExpressRecyclerAdapterWrapper);
        }

        mRecyclerView.addOnItemTouchListener(mRecyclerTouchListener);
        // On the first load, the spinner stays visible while the initial task runs.
        if (firstPost && loading_in_background!=null) {
            loading_in_background.setVisibility(View.VISIBLE);
        }

        // Cancel any task left from an earlier view before starting the initial load for this
        // view.
        if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
            Log.d("Load_posts:", "canceled on load");
            loadMoreItemsThread.cancel(true);
        }
        loadMoreItemsThread = new LoadMoreListItems(   clicked_cat,
                getActivity(),
                null,
                swipe_to_refresh, firstPost, this);
        Log.d("Load_posts:", "Adding category " + clicked_cat.getName() + " to " +
                ( (executor != null)?"Serial Executor":"Parallel executor" ) );
        // Uses the executor passed to setExecutor when there is one, so callers can run loads one
        // after another; otherwise loads run in parallel on the thread pool.
        loadMoreItemsThread.executeOnExecutor( ( ( executor != null )?executor:AsyncTask.THREAD_POOL_EXECUTOR ) );
        firstPost = false;
        return rootView;
    }

    /**
     * Disable pull to refresh and remove if it's running.
     */
    public void disablePull() {
        // Removing the listener, disabling the gesture and stopping the spinner together mean no
        // later pull can start a refresh.
        swipe_to_refresh.setOnRefreshListener(null);
        swipe_to_refresh.setEnabled(false);
        swipe_to_refresh.setRefreshing(false);
    }

    private void setNothingLabel() {
        // Applies only when both the text and the view exist. It is called from onCreateView and
        // setNothingText, so text set before the view exists is applied once the view is created.
        // The label starts hidden; loadPosts(posts, ...) decides when it shows.
        if (text_nothing != null && txt_nothing != null) {
            txt_nothing .setText(text_nothing);
            txt_nothing.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the ad-wrapping adapter, or null when ads are off or not fully configured. The
     * mMopubAdapter field is assigned only in the MoPub branch.
     */
    public RecyclerView.Adapter setupNativeAds(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter adsAdapter = null;

        SharedPreferences pref = SettingsUtils.getSettingsPreference(BaseApplication.getInstance());

        String platform = pref.getString("advertising_platform", "");
        String nativeAdId = pref.getString("android_native_ad_unit_id", "");
        String nativeType = pref.getString("android_native_ad_type", "");
        // The ad interval defaults to 5 when the setting is missing.
        int adsRepeat = pref.getInt("android_native_ad_interval", 5);
        pref.getInt("android_native_ad_height", 0);

        // MoPub needs an ad unit id and an interval above 1. AdMob needs an id, an interval above
        // 0 and a native type. Example: an interval of 1 enables AdMob but not MoPub.
        if (platform.equals("mopub") && nativeAdId.length() > 0 && adsRepeat  > 1) {
            // we have the ad id

            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout)
                    .mainImageId(R.id.native_ad_main_image)
                    .iconImageId(R.id.native_ad_icon_image)
                    .titleId(R.id.native_ad_title)
                    .textId(R.id.native_ad_text)
                    .callToActionId(R.id.native_ad_cta_text)
                    .privacyInformationIconImageId(R.id.native_ad_daa_icon_image)
                    .build();

            // With MoPub, ad slots come from the server, so adsRepeat only decides whether this
            // branch runs.
            final MoPubNativeAdPositioning.MoPubServerPositioning adPositioning =
                    MoPubNativeAdPositioning.serverPositioning();

            final MoPubStaticNativeAdRenderer adRenderer =
                    new MoPubStaticNativeAdRenderer(viewBinder);

            // The wrapper only renders ads; they are requested later, when onResume calls loadAds.
            this.mMopubAdapter = new MoPubRecyclerAdapter(getActivity(), adapter, adPositioning);
            this.mMopubAdapter.registerAdRenderer(adRenderer);

            adsAdapter = this.mMopubAdapter;


        }  else if (platform.equals("admob") && nativeAdId.length() > 0 && adsRepeat > 0 && nativeType.length()>0) {

            // Full-width express ads whose height comes from an integer resource.
            int height = BaseApplication.getInstance().getResources().getInteger(R.integer.large_native_ad_default_height);
            ExpressAdPreset[] adPresets = {
                    new ExpressAdPreset(nativeAdId, new AdSize(AdSize.FULL_WIDTH, height))
            };
            String[] testDevicesIds = {BaseApplication.getInstance().getResources().getString(R.string.device_id), AdRequest.DEVICE_ID_EMULATOR};

            // The configured device id and the emulator are both registered as test devices.
            admobExpressRecyclerAdapterWrapper = new AdmobExpressRecyclerAdapterWrapper(getContext(), Arrays.asList(adPresets), testDevicesIds);
            // Wraps the mAdapter field, the same object that onCreateView passes in.
            admobExpressRecyclerAdapterWrapper.setAdapter(mAdapter);
            admobExpressRecyclerAdapterWrapper.setLimitOfAds(admobNativeAdsLimit);
            // The first ad index and the spacing between ads both use the configured interval.
            admobExpressRecyclerAdapterWrapper.setNoOfDataBetweenAds(adsRepeat);
            admobExpressRecyclerAdapterWrapper.setFirstAdIndex(adsRepeat);

            adsAdapter = admobExpressRecyclerAdapterWrapper;
        }
        return adsAdapter;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Load MoPub ads on each restart/ configuration if necessary.
        loadAds();

        // Restores the scroll position saved when an article was opened.
        if (recyclerViewState != null) {
            mRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

        // Image preloading runs only between onResume and onPause.
        if (mAdapter != null) {
            mAdapter.startImagePreloading();
        }
        // Refreshes on return from background. This method does not reset the flag.
        if (BaseApplication.wasInBackground) {
            onRefresh();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.cancelImagePreloading();
        }

    }

    /**
     * Only the MoPub wrapper is loaded here, with the same ad unit id setting that setupNativeAds
     * checked.
     */
    private void loadAds() {
        if (mMopubAdapter != null) {
            SharedPreferences pref = SettingsUtils.getSettingsPreference(BaseApplication.getInstance());
            String nativeAdId = pref.getString("android_native_ad_unit_id", "");
            mMopubAdapter.loadAds(nativeAdId);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad wrappers and cancels the running task. The receiver unregistration
        // matches the registration in onCreate.
        if (mMopubAdapter != null) {
            mMopubAdapter.destroy();
        }
        if (admobExpressRecyclerAdapterWrapper != null) {
            admobExpressRecyclerAdapterWrapper.release();
        }
        if (mRecyclerView!=null && mRecyclerView.getAdapter()!=null)
            mRecyclerView.getAdapter().notifyDataSetChanged();
        if (swipe_to_refresh!=null)
            swipe_to_refresh.removeAllViews();
        if (loading_in_background != null) {
            loading_in_background.setVisibility(View.GONE);
        }

        if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
            loadMoreItemsThread.cancel(true);
        }

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loadingPostsReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onDestroyView() {

        // The task holds swipe_to_refresh from this view, so it is cancelled before the view goes
        // away.
        if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
            Log.d("Load_posts:", "canceled on load");
            loadMoreItemsThread.cancel(true);
        }

        super.onDestroyView();
    }


    /**
     * Stores the text and applies it immediately if the view already exists.
     */
    public void setNothingText(String text) {
        this.text_nothing = text;
        setNothingLabel();
    }

    /**
     * Builds a new paging listener for this category and gives it to a ListPostLoaderTask. The
     * task runs on the thread pool with the category slug as its parameter.
     */
    public void loadPosts() {
        ListPostRecyclerScrollListener scrollListener = new ListPostRecyclerScrollListener(getContext(), mLayoutManager, clicked_cat, loading_more, this);
        ListPostLoaderTask listPostLoaderTask = new ListPostLoaderTask(getContext(), list_posts, mAdapter, mRecyclerView, txt_nothing, layout_loading, scrollListener);
        listPostLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clicked_cat.getSlug());
    }

    /**
     * Cancels a running task and unlocks taps. A non-empty list replaces list_posts and shows the
     * RecyclerView. Null or empty input hides the list, shows the no-result label and leaves
     * list_posts as it was. Example: an empty result after ten posts keeps those ten posts in
     * memory but hidden.
     */
    public void loadPosts(List<PostListItem> posts, String searchTerm) {
        Log.i("frag", "frag load");

        if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
            Log.d("Load_posts:", "canceled on load");
            loadMoreItemsThread.cancel(true);
            unlockUI();
        }
        if (posts != null) {
            if (posts.size() > 0) {
                list_posts.clear();
                list_posts.addAll(posts);
                mRecyclerView.setVisibility(View.VISIBLE);
                txt_nothing.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                txt_nothing.setVisibility(View.VISIBLE);
            }
        } else {
            mRecyclerView.setVisibility(View.GONE);
            txt_nothing.setVisibility(View.VISIBLE);
        }

        updateAdapter();

        if (searchTerm !=null) {
            // Paging for search starts at the current number of loaded results. The listener of an
            // earlier load is dropped.
            SearchPostRecyclerScrollListener scrollListener = new SearchPostRecyclerScrollListener(getContext(), mLayoutManager, searchTerm, loading_more, list_posts.size(), list_posts, mAdapter);
            mRecyclerView.clearOnScrollListeners();
            mRecyclerView.addOnScrollListener( scrollListener);
        }
        // Every loading indicator is hidden once results are shown.
        loading_more.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        loading_in_background.setVisibility(View.GONE);

    }

    public void displayLoading() {
        // Hides the list and label, and shows the spinner until loadPosts(posts, ...) shows
        // results again.
        mRecyclerView.setVisibility(View.GONE);
        loading_in_background.setVisibility(View.VISIBLE);
        txt_nothing.setVisibility(View.GONE);
    }

    /**
     * Ad wrappers get a full refresh, and so does the plain adapter: the new list replaced any
     * that it held.
     */
    private void updateAdapter() {
        if (mMopubAdapter != null) {
            mMopubAdapter.notifyDataSetChanged();
        } else if (admobExpressRecyclerAdapterWrapper != null){
            admobExpressRecyclerAdapterWrapper.notifyDataSetChanged();
        } else if  (mAdapter != null) {
            // Notifies the adapter currently on the RecyclerView, which without a wrapper is
            // mAdapter.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Must be called before onCreateView to affect the initial load.
     */
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /**
     * False between lockUI and unlockUI; while false, taps in the AdMob and plain branches open no
     * article.
     */
    private boolean canOpen = true;
    @Override
    public void lockUI() {
        this.canOpen = false ;
    }

    @Override
    public void unlockUI() {
        this.canOpen = true ;
    }
}
