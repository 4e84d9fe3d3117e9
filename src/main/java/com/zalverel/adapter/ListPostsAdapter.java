/*
 * Binds a list of PostListItem rows to RecyclerView cards. It picks a compact or extended layout
 * from stored preferences and loads each item's image through Glide with a crop transformation.
 * The constructor reads the display options once, and onCreateViewHolder inflates the layout they
 * select. onBindViewHolder then reads the screen width and orientation again on every bind, sizes
 * and crops the image, and shows or hides the excerpt, date, comment count and custom field. The
 * width, cropHeight and isDual fields are shared by all binds, and each bind overwrites them.
 * startImagePreloading must run before cancelImagePreloading, because cancelling uses the task
 * that the start call creates.
 */
package com.zalverel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.CropTransformation;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.SettingsUtils;
import com.zalverel.tools.Utils;
import com.zalverel.tools.WordpressDate;
import com.osegredo.app.android.R;

import java.util.List;

public class ListPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The date type setting value that selects WordpressDate parsing instead of the relative text
     * from Post.setDateString.
     */
    private final static String DATETIME = "datetime";
    private List<PostListItem> mDataset;
    private Context mContext;
    /**
     * Chosen in the constructor from originalSize. SOURCE keeps only the downloaded original in
     * Glide's disk cache, while ALL also caches the transformed results.
     */
    private DiskCacheStrategy strategy;
    /**
     * Null until startImagePreloading runs; each start call replaces it.
     */
    private AsyncTask<Void, Void, Void> imagePreloaderTask;
    /**
     * Pixel width used for extended images. The layout listener writes it, and each bind writes it
     * again from the display width, halved in landscape.
     */
    private int width;
    /**
     * Maximum image height for the current bind, taken from the tablet ratio or from the phone
     * resource.
     */
    private int cropHeight = 0;
    /**
     * Crop anchor for compact card images: TOP when true, CENTER otherwise.
     */
    private final boolean cropFromTheTop;
    private boolean originalSize = false;
    /**
     * Read from preferences and resources in the constructor. onBindViewHolder recomputes isDual
     * from the current orientation on every bind.
     */
    boolean isDual, isLandscape, showExtended, showDates, showComments, showCustom, showExcerpt;

    /**
     * Looks up the card's child views once per inflated layout. excerpt and mSpace are
     * null-checked before use in onBindViewHolder, so a layout may leave them out.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageArt;
        public TextView mTitle;
        public TextView mDate;
        public TextView mCommentsText;
        public ImageView mCommentsImage;
        public LinearLayout mCommentsAndDateLine;
        public TextView excerpt;
        public TextView mCustom1;
        public Space mSpace;

        public ViewHolder(View v) {
            super(v);
            mImageArt = (ImageView) v.findViewById(R.id.img_art);
            mTitle = (TextView) v.findViewById(R.id.txt_title_art);
            excerpt = (TextView) v.findViewById(R.id.txt_excerpt);
            mCustom1 = (TextView) v.findViewById(R.id.txt_custom1);
            mDate = (TextView) v.findViewById(R.id.txt_date_art);
            mCommentsText = (TextView) v.findViewById(R.id.text_comments);
            mCommentsImage = (ImageView) v.findViewById(R.id.image_comments);
            mCommentsAndDateLine = (LinearLayout) v.findViewById(R.id.commentsLine);
            mSpace = (Space) v.findViewById(R.id.space);
        }
    }

    /**
     * Reads the display options once, so a preference change takes effect only in a new adapter.
     * The comment count needs both the user preference and the show_comments_in_article_list
     * resource. If the is_dual resource is false, isDual becomes true only for a landscape list in
     * extended format.
     */
    public ListPostsAdapter(Context context, List<PostListItem> myDataset) {
        mDataset = myDataset;
        mContext = context;
        SharedPreferences settings = context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        showDates = CommonFunctions.getBooleanPreference(settings, "enable_dates", true);
        showComments = CommonFunctions.getBooleanPreference(settings, "show_comments_count", false)
                && context.getResources().getBoolean(R.bool.show_comments_in_article_list);
        showCustom = CommonFunctions.getBooleanPreference(settings, "show_custom_field", false);
        showExcerpt = CommonFunctions.getBooleanPreference(settings, "show_excerpts", false);
        showExtended = settings.getString("list_format", "extended").equals("extended");
        originalSize = settings.getBoolean("original_size_image_list", false);
        cropFromTheTop = settings.getBoolean("AlignCompactImageTop", false);

        if (originalSize) {
            strategy = DiskCacheStrategy.SOURCE;
        } else {
            strategy = DiskCacheStrategy.ALL;
        }
        isDual = context.getResources().getBoolean(R.bool.is_dual);
        isLandscape = context.getResources().getBoolean(R.bool.is_landscape);
        if (!isDual) {
            isDual = isLandscape && showExtended;
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (!showExtended) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.article_list_item_compact, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.article_list_item_extended, parent, false);
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (v.getWidth() > 0) {
                        if (parent.getWidth() != width) {
                            width = v.getWidth();
                            // removeGlobalOnLayoutListener is the older name of the same call,
                            // used on API levels below 16.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            else
                                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }
        return new ViewHolder(v);
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        isDual = mContext.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // A position past the end of the list falls back to the first item instead of throwing.
        if (position >= mDataset.size())
            position = 0;
        PostListItem item = mDataset.get(position);
        holder.mTitle.setText(item.title);
        Log.d("ListPostsAdapter", item.title);
        if (!TextUtils.isEmpty(item.image_url)) {
            holder.mImageArt.setVisibility(View.VISIBLE);
            // In landscape each card gets half the screen: on a display 1080 pixels wide, width
            // becomes 540.
            if (isDual)
                width = width / 2;

            // On tablets the crop height follows the width. For example, a width of 800 with a
            // divider string of "2" gives a cropHeight of 400. Phones use a fixed integer resource
            // instead.
            if (Utils.isTablet(mContext)) {
                cropHeight = (int) (width / Double.parseDouble(mContext.getResources().getString(R.string.tabletImageRatioDivider)));
            } else{
                cropHeight = mContext.getResources().getInteger(R.integer.imageMaxHeightPhone);
            }

            // Relative image paths are prefixed with the site root. The item is changed in place,
            // so later binds of the same item skip this step.
            if (item.image_url.startsWith("/")) {
                item.image_url = SettingsUtils.getRootUrl() + item.image_url;
            }

            System.out.println("Prepare to load: " + item.image_url);

            // The extended path needs a known width and both stored image dimensions to keep the
            // aspect ratio. For example, a 1200x800 image on a 540-pixel card gives a height of
            // 540*800/1200 = 360.
            if (showExtended && width > 0 && item.image_width > 0 && item.image_height > 0) {
                int height = width * item.image_height / item.image_width;
                holder.mImageArt.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                DrawableRequestBuilder<String> imageProc =
                        Glide.with(mContext).load(item.image_url).dontAnimate().diskCacheStrategy(strategy).override(width, height);
                // In original-size mode, only portrait images taller than cropHeight are cropped,
                // from the top, to width x cropHeight; other images keep their aspect-ratio
                // height. In standard mode, each image is cropped to the imageStandardHeightPhone
                // height while the view is sized to cropHeight.
                if (height > cropHeight && originalSize && width < height) {
                    imageProc.bitmapTransform(new CropTransformation(mContext, width, cropHeight, CropTransformation.CropType.TOP));
                    holder.mImageArt.setLayoutParams(new LinearLayout.LayoutParams(width, cropHeight));
                } else if (!originalSize) {
                    imageProc.bitmapTransform(new CropTransformation(mContext, width, mContext.getResources().getInteger(R.integer.imageStandardHeightPhone), CropTransformation.CropType.TOP));
                    holder.mImageArt.setLayoutParams(new LinearLayout.LayoutParams(width, cropHeight));
                }
                imageProc.into(holder.mImageArt);
            } else //CompactView
            {
                // An extended card may come back from an item whose image set its size.
                if (showExtended)
                    holder.mImageArt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Compact cards, and extended cards without size data, crop to the fixed compact
                // card dimensions.
                int compactImgCropWidth = mContext.getResources().getDimensionPixelSize(R.dimen.compact_card_image_width);
                int compactImgCropHeight = mContext.getResources().getDimensionPixelSize(R.dimen.compact_card_height);

                CropTransformation.CropType type = cropFromTheTop? CropTransformation.CropType.TOP : CropTransformation.CropType.CENTER;

                DrawableRequestBuilder<String> imageProc =
                        Glide.with(mContext).load(item.image_url)
                                .dontAnimate()
                                .diskCacheStrategy(strategy)
                                .bitmapTransform(new CropTransformation(mContext, compactImgCropWidth, compactImgCropHeight, type));
                imageProc.into(holder.mImageArt);
            }
        } else {
            holder.mImageArt.setVisibility(View.GONE);
            holder.mImageArt.setImageDrawable(null);
        }

        // The excerpt shows only when the layout has that view, the option is on and the text is
        // not empty. Otherwise it is hidden, so a recycled card does not keep stale text.
        if (holder.excerpt != null && showExcerpt && !TextUtils.isEmpty(item.excerpt)) {
            Log.d("ListPostsAdapter", item.excerpt);
            holder.excerpt.setText(item.excerpt);
            holder.excerpt.setVisibility(View.VISIBLE);
        } else if (holder.excerpt != null)
            holder.excerpt.setVisibility(View.GONE);
        // When dates are off, the date view gets a single space rather than keeping text from an
        // earlier item.
        if (showDates) {
            if (SettingsUtils.getDateType().equals(DATETIME)) {
                holder.mDate.setText(WordpressDate.getInstance().parse(item.date));
            } else {
                holder.mDate.setText(Post.setDateString(item.date));
            }
        } else
            holder.mDate.setText(" ");

        int comments = item.comments_count;
        // The count shows only when it is positive and MySharedPreferences allows it. The
        // constructor's showComments flag is not used here.
        if (comments > 0 && MySharedPreferences.willShowCommentsCount(mContext)) {
            holder.mCommentsText.setText(Integer.toString(comments));
            holder.mCommentsImage.setVisibility(View.VISIBLE);
            holder.mCommentsText.setVisibility(View.VISIBLE);
        } else {
            holder.mCommentsImage.setVisibility(View.GONE);
            holder.mCommentsText.setVisibility(View.GONE);
        }

        // The date and comments row is hidden only when neither the date nor the count is shown,
        // using the same count test as above.
        if (!showDates && (comments <= 0 || !MySharedPreferences.willShowCommentsCount(mContext))) {
            holder.mCommentsAndDateLine.setVisibility(View.GONE);
        } else
            holder.mCommentsAndDateLine.setVisibility(View.VISIBLE);

        // Both the null check and isEmpty are needed before showing the custom field; otherwise it
        // is hidden.
        if (item.custom1 != null && showCustom && !TextUtils.isEmpty(item.custom1)) {
            Log.d("ListPostsAdapter", item.custom1);
            holder.mCustom1.setVisibility(View.VISIBLE);
            holder.mCustom1.setText(item.custom1);
        } else
            holder.mCustom1.setVisibility(View.GONE);
        // The spacer shows only when neither the custom field nor the excerpt is visible. excerpt
        // is read here without a null check, so any layout that has mSpace must also have
        // txt_excerpt.
        if (holder.mSpace != null) {
            if (holder.mCustom1.getVisibility() == View.VISIBLE || holder.excerpt.getVisibility() == View.VISIBLE) {
                holder.mSpace.setVisibility(View.GONE);
            } else {
                holder.mSpace.setVisibility(View.VISIBLE);
            }
        }

    }

    public void cancelImagePreloading() {
        // Needs an earlier startImagePreloading call; cancel(true) may interrupt the task while it
        // runs.
        imagePreloaderTask.cancel(true);
    }

    public void startImagePreloading() {
        // Each call creates a new ImageDownloaderTask over the current list. Running it on
        // THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of queuing behind
        // them.
        imagePreloaderTask = new ImageDownloaderTask(mContext, mDataset);
        imagePreloaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
