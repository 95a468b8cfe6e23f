/*
 * Fills a RecyclerView with leaderboard rows and, when any native ads are given, puts an ad row at
 * every third position. The constructor records the entry count and builds itemTypes, a list of
 * view types (0 for an entry, 1 for an ad). That list drives getItemCount and getItemViewType, and
 * createItemHolder inflates the matching layout. Each holder's bind then maps the row position
 * back to an entry index or an ad index. Entry rows show name, score and rank, and load the avatar
 * through ImageLoader, masking it to the profile-picture shape. Ad rows show title and
 * call-to-action text, register the root view with the ad and embed the ad's own view.
 */
package com.synolix.mythology.quiz.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.christmas.trivia.fun.quiz1.R;
import com.synolix.mythology.quiz.MyApplication;
import com.synolix.mythology.quiz.customComponents.AutoResizeTextView;
import com.synolix.mythology.quiz.model.LeaderboardEntry;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;

import java.util.ArrayList;

public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every adapter instance shares both values; both start at -1.
     */
    public static int selectedPosition = -1;
    public static int selectedRank = -1;
    /**
     * Set only in the constructor from entries.size(), so buildItemTypes sizes the rows from the
     * list as it was at construction; it stays 0 when entries is null.
     */
    int entryCount = 0;
    public ArrayList<Integer> itemTypes;
    public ArrayList<NativeAd> nativeAds;
    /**
     * One LayoutParams object per row kind is set on every holder view of that kind; both stay
     * null when boxSize is not positive, and the views then keep the params of their inflated
     * layout.
     */
    FrameLayout.LayoutParams nativeLayoutParams;
    FrameLayout.LayoutParams leaderboardLayoutParams;
    ArrayList<LeaderboardEntry> entries = null;
    /**
     * Memory and disk caching are both off, so no cached copy of an avatar is reused when a row is
     * bound again.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
    private LayoutInflater inflater;
    private Context context;
    Paint paint;

    public LeaderboardAdapter(Context context, int boxSize,
                              ArrayList<NativeAd> nativeAds, ArrayList<LeaderboardEntry> entries) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.entries = entries;

        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setFilterBitmap(true);
        paint.setDither(false);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        // boxSize is the row height, and the width is 1.4 times it for ads and 1.503 times it for
        // entries, so 100 gives 140x100 ad rows and 150x100 entry rows after the int cast.
        if (boxSize > 0){
            nativeLayoutParams = new FrameLayout.LayoutParams((int)(boxSize*1.4f), boxSize);
            leaderboardLayoutParams = new FrameLayout.LayoutParams((int)(boxSize*1.503f), boxSize);
        }

        if (entries != null){
            entryCount = entries.size();
        }

        itemTypes = new ArrayList<>();

        this.nativeAds = nativeAds;
        buildItemTypes();
    }

    /**
     * Clears itemTypes first, so calling it again after nativeAds changes replaces the row layout
     * instead of appending to it.
     */
    public void buildItemTypes(){
        itemTypes.clear();
        final int POS = 3 ;


        if(nativeAds != null && nativeAds.size() > 0){
            // every third row is a native ad (view type 1)
            for (int i = 0; i < entryCount + entryCount / 2; i++) {
                if ((i + 1) % POS == 0) {
                    itemTypes.add(1);
                } else {
                    itemTypes.add(0);
                }
            }


        }else{
            // Without ads every row is an entry, and row i shows entries.get(i).
            for (int i = 0; i < entryCount ; i++) {
                itemTypes.add(0);
            }
        }

    }

    @Override
    public int getItemCount() {

        // The count comes from itemTypes, not from entries, so it includes the ad rows.
        return itemTypes.size() ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by createItemHolder extends ItemViewHolder, so the cast holds, and the
        // subclass's bind is picked by the holder's own type.
        bindItemHolder((ItemViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        ItemViewHolder vh = null;
        // Any view type other than 0 gets the ad layout.
        if(viewType == 0){
            View v = inflater.inflate(R.layout.leaderboard_item, parent, false);
            vh = new LeaderboardViewHolder(v);

        }else{
            View v = inflater.inflate(R.layout.item_native_leaderboard, parent, false);

            vh = new NativeAdViewHolder(v);

        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {


        return itemTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void bindItemHolder(ItemViewHolder holder, int position) {

        holder.bind(position);
    }

    /**
     * Base holder whose bind does nothing; the entry and ad holders override it to fill their own
     * views.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        public ItemViewHolder(View view){
            super(view);
        }

        public void bind(int position){

        }
    }

    public class LeaderboardViewHolder extends ItemViewHolder{

        private RelativeLayout containerLayout;
        private RelativeLayout rankContainer;
        private TextView rankText;
        private ImageView avatarImage;
        private AutoResizeTextView nameText;
        private AutoResizeTextView scoreText;

        private void bindViews(View view){
            rankContainer = (RelativeLayout)view.findViewById(R.id.rankTxtContainer);
            containerLayout = (RelativeLayout)view.findViewById(R.id.container);
            avatarImage = (ImageView)view.findViewById(R.id.profilePicImg);
            nameText = (AutoResizeTextView)view.findViewById(R.id.nameTxt);
            scoreText = (AutoResizeTextView)view.findViewById(R.id.scoreTxt);
            rankText = (TextView) view.findViewById(R.id.rankTxt);
        }

        public LeaderboardViewHolder(View view){

            super(view);
            // bindViews has to run first, because the lines below dereference containerLayout,
            // avatarImage and rankContainer; the avatar shows the mask drawable until a loaded
            // image replaces it.
            bindViews(view);

            if (leaderboardLayoutParams != null){
                view.setLayoutParams(leaderboardLayoutParams);
            }
            containerLayout.setBackgroundResource(MyApplication.getDrawableId("play_btn",context));
            avatarImage.setImageResource(MyApplication.getDrawableId("profilepic_mask", context));
            rankContainer.setBackgroundResource(MyApplication.getDrawableId("leaderboard_rank",context));
        }

        @Override
        public void bind(int position) {
            // skip the ad rows that come before this position
            if(nativeAds != null && nativeAds.size() > 0){
                // Row 4 becomes entry 3 and row 6 becomes entry 4; the divisor 3 matches POS in
                // buildItemTypes, so the two have to change together.
                position = position - (position/3);
            }

            LeaderboardEntry entry = entries.get(position);

            if (entry != null){
                // A null name clears the text that the recycled view already showed.
                if(entry.name != null){
                    nameText.setText(entry.name);
                } else {
                    nameText.setText("");
                }

                // The font is created from assets on every bind and applied to all three text
                // views.
                Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");

                nameText.setTypeface(font);
                scoreText.setText(String.valueOf(entry.score));
                scoreText.setTypeface(font);
                rankText.setText(String.valueOf(entry.rank));
                rankText.setTypeface(font);
                ImageLoader.getInstance().displayImage(entry.avatarUrl, avatarImage, imageOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Clearing to transparent at start and on failure keeps a recycled row
                        // from showing the previous player's avatar.
                        avatarImage.setImageResource(android.R.color.transparent);

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        avatarImage.setImageResource(android.R.color.transparent);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {

                        // clip the loaded avatar to the shape of the mask
                        Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.profilepic_mask);
                        // The result takes the mask's size; ARGB_4444 keeps an alpha channel,
                        // which the masking below needs.
                        Bitmap finalBitmap = Bitmap.createBitmap(
                                maskBitmap.getWidth(),
                                maskBitmap.getHeight(),
                                Bitmap.Config.ARGB_4444
                        );

                        Canvas canvas = new Canvas(finalBitmap);
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setFilterBitmap(true);
                        paint.setDither(false);

                        // The mask is drawn first with the default SRC_OVER mode, so its alpha
                        // becomes the destination that SRC_IN tests.
                        canvas.drawBitmap(maskBitmap, new Matrix(), paint);

                        Matrix matrix = new Matrix();
                        // Each axis is scaled separately to the mask's size, so the aspect ratio
                        // is not kept: a 400x100 image on a 200x200 mask is scaled by 0.5 and 2.0.
                        matrix.postScale((float)maskBitmap.getWidth()/(float)loadedImage.getWidth(),(float)maskBitmap.getHeight()/(float)loadedImage.getHeight());
                        // SRC_IN keeps source pixels only where the destination already has alpha,
                        // so the avatar takes the mask's outline.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(loadedImage, matrix, paint);

                        avatarImage.setImageBitmap(finalBitmap);

                        // Only finalBitmap is shown, so the loaded image and the decoded mask are
                        // recycled once they are drawn.
                        if (loadedImage != null){
                            loadedImage.recycle();
                        }

                        if(maskBitmap != null){
                            maskBitmap.recycle();
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
            }
        }
    }

    /**
     * Holder for ad rows; the constructor finds the views, sets the backgrounds and applies the
     * shared ad layout params.
     */
    class NativeAdViewHolder extends ItemViewHolder{
        ImageView adImage;
        AutoResizeTextView titleText;
        AutoResizeTextView buttonText;
        RelativeLayout adContainer;
        RelativeLayout rootLayout;
        AutoResizeTextView bodyText;
        int imageWidth;


        public NativeAdViewHolder(View view){
            super(view);
            adImage = (ImageView)view.findViewById(R.id.imgNativeAd);
            buttonText = (AutoResizeTextView) view.findViewById(R.id.txtNativeAdButtonTitle);
            titleText = (AutoResizeTextView) view.findViewById(R.id.txtNativeAdTitle);
            bodyText = (AutoResizeTextView) view.findViewById(R.id.txtAdText);
            adContainer = (RelativeLayout)view.findViewById(R.id.rlMustViewHolder);
            rootLayout = (RelativeLayout)view.findViewById(R.id.llNativeItemRoot);
            rootLayout.setBackgroundResource(MyApplication.getDrawableId("play_btn",context));
            adImage.setImageResource(MyApplication.getDrawableId("profilepic_mask", context));

            if(nativeLayoutParams != null)
                view.setLayoutParams(nativeLayoutParams);
        }

        /**
         * Titles longer than 20 characters are cut to 20 and get a one-character ellipsis, so a
         * shown title has at most 21 characters; null or empty titles come back unchanged.
         */
        private String shortenTitle(String title){
            if(title != null && !title.equalsIgnoreCase("")){
                if(title.length() > 20){
                    title = title.subSequence(0, 20) + "\u2026";
                }
            }
            return title;
        }

        /**
         * Cuts call-to-action text to 25 characters with no ellipsis; null or empty text comes
         * back unchanged.
         */
        private String truncateButtonText(String text){
            if(text != null && !text.equalsIgnoreCase("")){
                if(text.length() > 25){
                    text = text.subSequence(0, 25).toString();
                }
            }
            return text;
        }


        @Override
        public void bind(int position) {

            // Without ads the row keeps its inflated content.
            if(nativeAds == null || nativeAds.size() == 0)
                return;

            // ads repeat when there are more ad rows than loaded ads
            position =  position % (nativeAds.size());
            // The row position, not an ad index, goes into the modulo: with 2 ads, row 2 shows ad
            // 0 and row 5 shows ad 1.
            titleText.setText(shortenTitle(nativeAds.get(position).getTitle()));
            buttonText.setText(truncateButtonText(nativeAds.get(position).getCallToAction()));
            // The root stays invisible until the ad image finishes loading; on failure or cancel
            // it stays hidden.
            rootLayout.setVisibility(View.INVISIBLE);

            String url = nativeAds.get(position).getImageUrl();
            imageWidth = adImage.getWidth();
            ImageLoader.getInstance().displayImage(url, adImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {


                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (rootLayout != null) {
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

            // The context has to be an Activity here, or the cast throws ClassCastException.
            nativeAds.get(position).registerView((Activity) context, rootLayout);

            View adView = nativeAds.get(position).getMustView(context);
            // Removing the earlier children first keeps a recycled ad row from stacking the
            // previous ad's view next to the new one.
            if(adContainer != null && adContainer.getChildCount() > 0)
                adContainer.removeAllViews();
            if(adView != null)
                adContainer.addView(adView);

        }

    }

}
