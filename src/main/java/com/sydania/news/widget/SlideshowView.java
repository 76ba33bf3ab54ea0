/*
 * A paging image slideshow: SlideshowView hosts a SlideViewPager fed by SlideAdapter, which builds
 * one SlideItemView per page from an Item and loads its image through Picasso, with an optional
 * title, description and credit layer on top. Callers hand items to setItems, which sets the
 * adapter's flags first and then refreshes the pages. Each page selection re-shows that page's
 * text. When arrows are enabled, it also updates arrow visibility and reports forward or back
 * moves to AnalyticsTracker as a tap or a swipe. Clicks on a page are replayed as a click on the
 * SlideshowView. With zoom on, taps toggle the text layer and are passed on to an optional tap
 * listener.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resources.ColorIds;
import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StyleableIds;
import app.resources.ViewIds;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.content.model.VideoClip;
import com.sydania.news.ui.DisplayUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Root layout that stacks the pager and, when enabled, two arrow buttons over it. Page clicks end
 * up in this view's performClick, so callers attach their click listener to this view rather than
 * to the pages.
 */
public final class SlideshowView extends RelativeLayout
{
    private SlideViewPager viewPager;
    private SlideAdapter adapter;
    /**
     * Index of the last selected page, compared with each new selection to tell forward from back.
     * Only the arrow-side page listener updates it, so it stays 0 when arrows are turned off.
     */
    private int currentPage = 0;
    /**
     * Raised by an arrow just before it moves the pager, then read and cleared by the page
     * listener so that move is reported as "tap"; any other page change reports as "swipe".
     */
    private boolean arrowClicked = false;
    /**
     * Only handed to the adapter inside setItems, so a listener set afterwards takes effect at the
     * next setItems call.
     */
    private ZoomImageView.OnTapListener onTextVisibilityListener;
    private ImageView arrowLeft;
    private ImageView arrowRight;

    /**
     * The one- and two-argument constructors pass null attributes and style 0 down to the
     * three-argument one, so every path runs init exactly once.
     */
    public SlideshowView(Context context)
    {
        this(context, null);
    }

    /**
     * Builds the pager and its adapter, reads the showArrows attribute (default true), and
     * registers page listeners. Arrows and analytics exist only when that attribute is true.
     */
    @SuppressWarnings("ResourceType")
    private void init(final Context context, AttributeSet attrs)
    {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        viewPager = new SlideViewPager(getContext());
        RelativeLayout.LayoutParams paramsView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        viewPager.setLayoutParams(paramsView);
        addView(viewPager);

        adapter = new SlideAdapter(context);
        viewPager.setAdapter(adapter);
        // The adapter replays page clicks on this view, which lets a listener set on the slideshow
        // see them.
        adapter.setOnClickResponder(this);

        // With the one-argument constructor attrs is null, and the typed array then yields the
        // default, so arrows are shown.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SlideshowView);
        boolean showArrows = a.getBoolean(StyleableIds.SlideshowView_showArrows, true);
        a.recycle();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int newPosition, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int newPosition)
            {
                // instantiateItem tags each page with its position as an Integer, so the current
                // page is found by that tag.
                SlideAdapter.SlideItemView slideItemView = (SlideAdapter.SlideItemView) viewPager.findViewWithTag(viewPager.getCurrentItem());
                if (slideItemView != null)
                {
                    // A newly selected page shows its text layout again, even when a tap hid it
                    // earlier, as long as text is enabled and the item has some.
                    slideItemView.showTextLayout();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        if (showArrows)
        {
            Resources resources = context.getResources();
            int arrowPadding = resources.getDimensionPixelSize(DimenIds.frn_slideshow_arrow_padding);
            int arrowMargin = resources.getDimensionPixelSize(DimenIds.frn_slideshow_arrow_margin);

            // Left arrow
            arrowLeft = new ImageView(context);
            // The left arrow is pinned to the left edge and centred vertically, with equal margins
            // on every side.
            paramsView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsView.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsView.setMargins(arrowMargin, arrowMargin, arrowMargin, arrowMargin);
            arrowLeft.setLayoutParams(paramsView);
            arrowLeft.setBackgroundColor(context.getResources().getColor(ColorIds.frn_black_opacity_35));
            arrowLeft.setImageDrawable(resources.getDrawable(DrawableIds.frn_ic_arrow_left_white));
            arrowLeft.setPadding(arrowPadding, arrowPadding, arrowPadding, arrowPadding);
            arrowLeft.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Raised before setCurrentItem so the selection this click causes is counted
                    // as a tap.
                    arrowClicked = true;
                    int currentPos = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(currentPos - 1);
                }
            });
            // Starts hidden. It appears once a page is selected or setItems refreshes the arrows.
            arrowLeft.setVisibility(GONE);
            addView(arrowLeft);

            // Right arrow
            arrowRight = new ImageView(context);
            paramsView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsView.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsView.setMargins(arrowMargin, arrowMargin, arrowMargin, arrowMargin);
            arrowRight.setLayoutParams(paramsView);
            arrowRight.setBackgroundColor(context.getResources().getColor(ColorIds.frn_black_opacity_35));
            arrowRight.setImageDrawable(resources.getDrawable(DrawableIds.frn_ic_arrow_right_white));
            arrowRight.setPadding(arrowPadding, arrowPadding, arrowPadding, arrowPadding);
            arrowRight.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Same as the left arrow, moving one page forward instead.
                    arrowClicked = true;
                    int currentPos = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(currentPos + 1);
                }
            });
            arrowRight.setVisibility(GONE);
            addView(arrowRight);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int i, float v, int i2)
                {
                }

                @Override
                public void onPageSelected(int i)
                {
                    // The arrows are updated on every selection, before the analytics check.
                    updateArrowVisibility(i);
                    AnalyticsTracker analyticsTracker = AnalyticsTracker.instance;

                    // Example: currentPage 2 and a right-arrow click selecting 3 gives 3 > 2, so a
                    // "tap" next is tracked. A swipe from 2 to 1 tracks a "swipe" back.
                    // Reselecting 2 tracks nothing. The flag is cleared only when something is
                    // tracked.
                    if (i > currentPage)
                    {
                        String interactionType = (arrowClicked) ? "tap" : "swipe";
                        analyticsTracker.trackHeroSlideshowNext(interactionType);
                        arrowClicked = false;
                    }
                    else if (i < currentPage)
                    {
                        String interactionType = (arrowClicked) ? "tap" : "swipe";
                        analyticsTracker.trackHeroSlideshowBack(interactionType);
                        arrowClicked = false;
                    }

                    // Stored after the comparison so the next selection compares against this one.
                    currentPage = i;
                }

                @Override
                public void onPageScrollStateChanged(int i)
                {
                }
            });
        }
    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last. Example: with 3
     * items, position 0 shows only the right arrow, 1 shows both, and 2 shows only the left. With
     * 1 item both are hidden. It does nothing when arrows were not created.
     */
    private void updateArrowVisibility(int position)
    {
        if ((arrowLeft != null) && (arrowRight != null))
        {
            arrowLeft.setVisibility((position == 0) ? GONE : VISIBLE);
            arrowRight.setVisibility((position == adapter.getCount() - 1) ? GONE : VISIBLE);
        }
    }

    public SlideViewPager getViewPager()
    {
        return viewPager;
    }

    /**
     * Text layer and zoom both off.
     */
    public void setItems(List<Item> items)
    {
        setItems(items, false, false);
    }

    public void setOnTextVisibilityListener(ZoomImageView.OnTapListener listener)
    {
        onTextVisibilityListener = listener;
    }

    /**
     * Flags and the listener are stored before notifyDataSetChanged, so pages rebuilt by the
     * refresh read the new values. Arrows are then recomputed against the new count for the page
     * the pager is on.
     */
    public void setItems(List<Item> items, boolean showText, boolean zoomEnabled)
    {
        adapter.setTextVisibility(showText);
        adapter.setItems(items);
        adapter.setZoomEnabled(zoomEnabled);
        adapter.setOnTextVisibilityListener(onTextVisibilityListener);
        adapter.notifyDataSetChanged();
        updateArrowVisibility(viewPager.getCurrentItem());
    }

    public SlideshowView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SlideshowView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * One slide: a type (1 adds a play icon and counts as video), an image URL, an optional video
     * clip, and three optional text fields.
     */
    public static final class Item implements Parcelable
    {
        private int type;
        private String imageUrl;
        private VideoClip videoClip;
        private String title;
        private String description;
        private String credit;

        public Item(int type, String imageUrl, VideoClip videoClip)
        {
            this.type = type;
            this.imageUrl = imageUrl;
            this.videoClip = videoClip;
        }

        public Item(int type, String imageUrl, VideoClip videoClip, String title, String description, String credit)
        {
            this.type = type;
            this.imageUrl = imageUrl;
            this.videoClip = videoClip;
            this.title = title;
            this.description = description;
            this.credit = credit;
        }

        public String getCredit()
        {
            return credit;
        }

        public String getDescription()
        {
            return description;
        }

        public String getImageUrl()
        {
            return imageUrl;
        }

        public String getTitle()
        {
            return title;
        }

        public int getType()
        {
            return type;
        }

        public VideoClip getVideoClip()
        {
            return videoClip;
        }

        /**
         * True when at least one text field is non-empty. Example: title "", description null,
         * credit "Photo" gives true; all three empty or null gives false.
         */
        public boolean showText()
        {
            return !(TextUtils.isEmpty(title) && TextUtils.isEmpty(description) && TextUtils.isEmpty(credit));
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Item(Parcel) reads these fields back in exactly this order, so both must change
         * together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(type);
            dest.writeString(imageUrl);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(credit);
        }

        /**
         * Reads in the same order writeToParcel wrote.
         */
        public Item(Parcel in)
        {
            type = in.readInt();
            imageUrl = in.readString();
            title = in.readString();
            description = in.readString();
            credit = in.readString();
        }

        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>()
        {
            @Override
            public Item createFromParcel(Parcel source)
            {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size)
            {
                return new Item[size];
            }
        };
    }

    /**
     * Creates slide pages for the pager and holds the shared flags that every page reads: text
     * visibility, zoom, and the tap listener.
     */
    private static class SlideAdapter extends PagerAdapter
    {
        private final Context context;
        private final Picasso picasso;
        /**
         * Owned by the adapter; setItems copies the caller's entries into it instead of keeping
         * the caller's list.
         */
        private List<Item> items = new ArrayList<>();
        private boolean textVisibility = false;
        private boolean zoomEnabled = false;
        private View clickResponder;
        /**
         * Holds at most one destroyed page; each destroyItem overwrites it, and the next
         * instantiateItem takes and clears it.
         */
        private View removedView;
        private ZoomImageView.OnTapListener textVisibilityListener;

        public SlideAdapter(Context context)
        {
            this.context = context;
            this.picasso = Picasso.with(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Kept so the next instantiateItem can reuse it
            removedView = (View) object;
            container.removeView(removedView);
        }

        @Override
        public int getCount()
        {
            return (items == null) ? 0 : items.size();
        }

        /**
         * Checks only the first item for type 1.
         */
        public boolean hasVideo()
        {
            return (items.size() > 0) && (items.get(0).getType() == 1);
        }

        /**
         * A single listener shared by all pages, forwarding to the click responder when one is
         * set.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (clickResponder != null)
                {
                    clickResponder.performClick();
                }
            }
        };

        /**
         * Reuses the held page or builds a new one. It shows the spinner, starts the image load,
         * binds the item's text, tags the page with its position, and adds it to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Item media = items.get(position);
            SlideItemView slideItemView;
            // A reused page keeps the image view kind picked when it was built, because the
            // SlideItemView constructor reads zoomEnabled only once.
            if (removedView != null)
            {
                slideItemView = (SlideItemView) removedView;
                removedView = null;
            }
            else
            {
                slideItemView = new SlideItemView(context);
            }
            // The stored URL is percent-decoded before Picasso loads it.
            String imageUrl = Uri.decode(media.getImageUrl());

            final ProgressBar progressBar = slideItemView.progressBar;
            // The spinner is shown on every bind and hidden by both success and error, so it stays
            // up only while the load is pending.
            progressBar.setVisibility(VISIBLE);

            // With zoom on, the image loads without resize or placeholder; only the error drawable
            // is set.
            if (zoomEnabled)
            {
                RequestCreator imageRequest = picasso.load(imageUrl);
                imageRequest.error(DrawableIds.background_rectangle);
                imageRequest.into(slideItemView.imageView, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        progressBar.setVisibility(GONE);
                    }

                    @Override
                    public void onError()
                    {
                        progressBar.setVisibility(GONE);
                    }
                });
            }
            else
            {
                // Without zoom, the image view's current params get the 16:9 height, and Picasso
                // resizes to display width by that height. centerInside keeps the aspect ratio
                // inside that box.
                int imageHeight = DisplayUtils.get16by9AspectRatioHeight();
                ViewGroup.LayoutParams layoutParams = slideItemView.imageView.getLayoutParams();
                layoutParams.height = imageHeight;
                RequestCreator imageRequest = picasso.load(imageUrl);
                imageRequest.centerInside();
                imageRequest.resize(DisplayUtils.getDisplayWidth(), imageHeight);
                imageRequest.placeholder(DrawableIds.background_rectangle);
                imageRequest.error(DrawableIds.background_rectangle);
                imageRequest.into(slideItemView.imageView, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        progressBar.setVisibility(GONE);
                    }

                    @Override
                    public void onError()
                    {
                        progressBar.setVisibility(GONE);
                    }
                });
            }
            // Pages carry the shared listener so a click anywhere on a page reaches the slideshow
            // view.
            slideItemView.setOnClickListener(itemClickListener);
            slideItemView.setItem(media);
            // This tag is what the page-selected listener searches for to re-show text.
            slideItemView.setTag(position);
            container.addView(slideItemView, 0);
            return slideItemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so
         * new items and flags reach all visible pages.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }

        /**
         * The list passed in must not be null, since addAll throws on null. Existing entries are
         * dropped first.
         */
        public void setItems(List<Item> items)
        {
            this.items.clear();
            this.items.addAll(items);
        }

        public void setOnClickResponder(View clickResponder)
        {
            this.clickResponder = clickResponder;
        }

        public void setOnTextVisibilityListener(ZoomImageView.OnTapListener listener)
        {
            textVisibilityListener = listener;
        }

        public void setTextVisibility(boolean textVisibility)
        {
            this.textVisibility = textVisibility;
        }

        public void setZoomEnabled(boolean enable)
        {
            zoomEnabled = enable;
        }

        /**
         * Non-static so it reads the adapter's textVisibility, zoomEnabled and
         * textVisibilityListener directly. zoomEnabled is read at construction, the others at bind
         * or tap time.
         */
        @SuppressWarnings({"UnusedDeclaration", "deprecation"})
        public final class SlideItemView extends FrameLayout
        {
            private FrameLayout imageContainer;
            private ImageView imageView;
            private ProgressBar progressBar;
            private ImageView playIcon;
            private LinearLayout textLayout;
            private CustomTextView titleView;
            private CustomTextView descriptionView;
            private CustomTextView creditView;
            private Item item;

            public SlideItemView(Context context)
            {
                super(context);

                View.inflate(context, LayoutIds.frn_view_slideshow, this);

                imageContainer = (FrameLayout) findViewById(ViewIds.frn_layout_image);
                textLayout = (LinearLayout) findViewById(ViewIds.frn_text_layout);
                titleView = (CustomTextView) findViewById(ViewIds.frn_text_title);
                descriptionView = (CustomTextView) findViewById(ViewIds.frn_text_description);
                creditView = (CustomTextView) findViewById(ViewIds.frn_text_credit);

                // With zoom on, a ZoomImageView replaces the plain image view and its taps drive
                // the text layer.
                if (zoomEnabled)
                {
                    ZoomImageView zoomImageView = new ZoomImageView(context);

                    zoomImageView.setOnTapListener(new ZoomImageView.OnTapListener()
                    {
                        // Flips the text layer only when the bound item has some text, so an item
                        // with none never gets an empty layer shown.
                        private void toggleTextLayout()
                        {
                            if ((item != null) && item.showText())
                            {
                                textLayout.setVisibility((textLayout.getVisibility() == VISIBLE) ? GONE : VISIBLE);
                            }
                        }

                        @Override
                        public void onDoubleTapped()
                        {
                            // A double tap can only hide the text, never show it, and the outer
                            // listener is told either way.
                            if (textLayout.getVisibility() == VISIBLE)
                            {
                                toggleTextLayout();
                            }

                            if (textVisibilityListener != null)
                            {
                                textVisibilityListener.onDoubleTapped();
                            }
                        }

                        @Override
                        public void onTapped()
                        {
                            // A single tap flips the text layer, then notifies the outer listener.
                            toggleTextLayout();

                            if (textVisibilityListener != null)
                            {
                                textVisibilityListener.onTapped();
                            }
                        }
                    });
                    imageView = zoomImageView;
                }
                else
                {
                    imageView = new ImageView(context);
                }
                // The image fills the container and is fit-centred, with bounds adjusted to the
                // drawable's ratio.
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setAdjustViewBounds(true);
                imageContainer.addView(imageView);

                // The spinner sits centred above the image container, added after the inflated
                // layout so it draws on top.
                progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                progressBar.setLayoutParams(layoutParams);
                addView(progressBar);
            }

            // The play icon is created lazily on the first page that needs it and only toggled
            // afterwards. Being added after the image, it draws over it.
            private void setPlayIconVisibility(boolean show)
            {
                if (playIcon != null)
                {
                    playIcon.setVisibility(show ? VISIBLE : GONE);
                }
                else if (show)
                {
                    playIcon = new ImageView(getContext());
                    playIcon.setImageResource(DrawableIds.frn_play_indicator);
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    playIcon.setLayoutParams(layoutParams);
                    imageContainer.addView(playIcon);
                }
            }

            // Binds an item. The play icon follows type 1. The text layer shows only when the
            // adapter enables text and the item has some. Inside the layer, each decoded field
            // whose text is empty is hidden.
            public void setItem(Item item)
            {
                this.item = item;
                String text;
                setPlayIconVisibility(item.getType() == 1);

                if (textVisibility && item.showText())
                {
                    textLayout.setVisibility(VISIBLE);

                    text = Uri.decode(item.getTitle());
                    titleView.setText(text);
                    titleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);

                    text = Uri.decode(item.getDescription());
                    descriptionView.setText(text);
                    descriptionView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);

                    text = Uri.decode(item.getCredit());
                    creditView.setText(text);
                    creditView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
                }
                else
                {
                    textLayout.setVisibility(GONE);
                }
            }

            // Used on page selection to undo a tap that hid the text, under the same two
            // conditions that setItem uses.
            public void showTextLayout()
            {
                if (textVisibility && (item != null) && item.showText())
                {
                    textLayout.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * A ViewPager whose swiping can be switched off and which falls back to a 16:9 height when its
     * parent leaves the height open.
     */
    public class SlideViewPager extends ViewPager
    {
        private boolean pagingEnabled = true;
        /**
         * One shared Runnable, so repeated addView calls post the same object.
         */
        private final Runnable requestLayoutRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                requestLayout();
            }
        };

        private void postLayout()
        {
            // Posting defers requestLayout until after the current pass, so a page added during
            // layout still gets measured.
            post(requestLayoutRunnable);
        }

        public SlideViewPager(Context context)
        {
            super(context);
        }

        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params)
        {
            super.addView(child, index, params);
            postLayout();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev)
        {
            // With paging off, touches are neither intercepted nor handled, so swipes do nothing.
            // setCurrentItem, used by the arrows, still moves pages.
            return pagingEnabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // An unspecified height falls back to a 16:9 height
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            if (heightMode == MeasureSpec.UNSPECIFIED)
            {
                // EXACTLY fixes the pager at that height before the normal ViewPager measure runs.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.get16by9AspectRatioHeight(), MeasureSpec.EXACTLY);
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev)
        {
            return pagingEnabled && super.onTouchEvent(ev);
        }

        /**
         * Takes effect on the next touch event; the current page is not changed.
         */
        public void setPagingEnabled(boolean enabled)
        {
            this.pagingEnabled = enabled;
        }
    }
}
