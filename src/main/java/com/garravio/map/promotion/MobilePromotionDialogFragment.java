/*
 * Shows a promotion as a dialog: title and content text, close, suppress and optional link
 * buttons, and a paged image carousel that advances on its own. The config travels in the fragment
 * arguments as a Serializable, is restored in onCreate, and drives every view in onViewCreated.
 * Auto-advance is a single Runnable on a main-thread Handler. scheduleNextSlide posts it only
 * while the fragment is resumed with two or more images, the Runnable reposts itself after each
 * step, and onPause, onDestroyView and user dragging remove it. Window size and dimming are
 * applied in onStart.
 */
package com.garravio.map.promotion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.garravio.map.R;

import java.io.Serializable;
import java.util.List;

/** Promotion dialog with an auto-advancing image carousel. */
public final class MobilePromotionDialogFragment extends DialogFragment {
    public static final String TAG = "mobile_promotion_dialog";

    private static final String ARG_CONFIG = "config";
    private final Handler slideHandler = new Handler(Looper.getMainLooper());
    private MobilePromotionConfig config;
    private ViewPager pager;
    private TextView indicator;
    private final Runnable slideRunnable = new Runnable() {
        @Override public void run() {
            // Does nothing once onDestroyView has cleared the pager, or when there are fewer than
            // two pages.
            if (pager != null && config != null && config.images.size() >= 2) {
                // Wraps to the first page: with three images, index 2 goes to (2 + 1) % 3 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % config.images.size(), true);
                scheduleNextSlide();
            }
        }
    };

    /**
     * Keeping the config in the arguments rather than only in a field lets it survive the system
     * recreating the fragment.
     */
    public static MobilePromotionDialogFragment newInstance(MobilePromotionConfig config) {
        MobilePromotionDialogFragment fragment = new MobilePromotionDialogFragment();
        Bundle arguments = new Bundle(1);
        arguments.putSerializable(ARG_CONFIG, config);
        fragment.setArguments(arguments);
        return fragment;
    }

    /** Starts caching every image referenced by the resolved promotion. */
    public static void preloadImages(Context context, MobilePromotionConfig config) {
        if (config == null) return;
        for (String imageUrl : config.images) {
            // The application context keeps these Glide requests independent of any screen's
            // lifecycle, so preloading continues after the caller closes.
            Glide.with(context.getApplicationContext()).load(imageUrl).preload();
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_Alert);
        Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable value = arguments.getSerializable(ARG_CONFIG);
            // A missing or wrong-typed argument leaves config null, which onViewCreated handles by
            // dismissing.
            if (value instanceof MobilePromotionConfig) config = (MobilePromotionConfig) value;
        }
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_mobile_promotion, container, false);
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (config == null) {
            dismissAllowingStateLoss();
            return;
        }
        TextView title = view.findViewById(R.id.mobile_promotion_title);
        TextView content = view.findViewById(R.id.mobile_promotion_content);
        title.setText(config.title);
        content.setText(config.content);
        // Blank fields are hidden with GONE; parseEnabled guarantees that at least one of the two
        // is non-empty.
        title.setVisibility(config.title.length() == 0 ? View.GONE : View.VISIBLE);
        content.setVisibility(config.content.length() == 0 ? View.GONE : View.VISIBLE);

        View.OnClickListener close = new View.OnClickListener() {
            @Override public void onClick(View clicked) { dismiss(); }
        };
        view.findViewById(R.id.btn_mobile_promotion_close_top).setOnClickListener(close);
        view.findViewById(R.id.btn_mobile_promotion_close_bottom).setOnClickListener(close);
        view.findViewById(R.id.btn_mobile_promotion_suppress).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View clicked) {
                        // Stores this config's versionDate, so the service filters out the same
                        // promotion for seven days, while a new versionDate shows again.
                        MobilePromotionService.suppressForSevenDays(requireContext(),
                                config.versionDate);
                        dismiss();
                    }
                });
        Button detail = view.findViewById(R.id.btn_mobile_promotion_detail);
        if (config.hasLink()) {
            detail.setText(config.linkText);
            detail.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View clicked) {
                    String url = config.linkUrl;
                    // Dismisses first and then opens the link. Any exception from startActivity,
                    // such as no app handling the URL, is swallowed.
                    dismiss();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            detail.setVisibility(View.GONE);
        }

        bindImages(view);
    }

    private void bindImages(View view) {
        FrameLayout imageContainer = view.findViewById(R.id.mobile_promotion_image_container);
        indicator = view.findViewById(R.id.mobile_promotion_indicator);
        pager = view.findViewById(R.id.mobile_promotion_pager);
        if (!config.hasImages()) {
            imageContainer.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            return;
        }
        pager.setAdapter(new PromotionImageAdapter(config.images));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) { updateIndicator(position); }
            // Dragging cancels the pending step so the page does not jump under the user's finger.
            // Returning to idle restarts a full interval.
            @Override public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    slideHandler.removeCallbacks(slideRunnable);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scheduleNextSlide();
                }
            }
        });
        // Draws the indicator for the first page, because onPageSelected does not fire for the
        // initial item.
        updateIndicator(0);
    }

    private void updateIndicator(int selectedPosition) {
        if (indicator == null || config == null) return;
        if (config.images.size() < 2) {
            indicator.setVisibility(View.GONE);
            return;
        }
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < config.images.size(); i++) {
            if (i > 0) dots.append("  ");
            // The selected page gets one marker character and the others get a second, separated
            // by two spaces. With three images and page 1 selected, the text reads other,
            // selected, other.
            dots.append(i == selectedPosition ? '\u25CF' : '\u25CB');
        }
        indicator.setText(dots.toString());
        // The spoken description carries the 1-based position and the total count.
        indicator.setContentDescription("第" + (selectedPosition + 1) + "张，共"
                + config.images.size() + "张");
    }

    @Override public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) return;
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window == null) return;
        // The transparent window background lets the layout's own shape show, while
        // FLAG_DIM_BEHIND with dimAmount 0.55 darkens the screen beneath.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0.55f;
        window.setAttributes(attributes);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // At density 2.0 on a 720 by 1280 px screen: width = min(720 - 80, 840) = 640, then
        // max(640, 560) = 640. Height = min(1049, 1240) = 1049, then max(1049, 840) = 1049.
        int width = Math.min(metrics.widthPixels - dp(40), dp(420));
        int height = Math.min((int) (metrics.heightPixels * 0.82f), dp(620));
        window.setLayout(Math.max(width, dp(280)), Math.max(height, dp(420)));
    }

    @Override public void onResume() {
        super.onResume();
        // The carousel timer effectively starts here, since scheduleNextSlide posts nothing until
        // the fragment is resumed.
        scheduleNextSlide();
    }

    @Override public void onPause() {
        slideHandler.removeCallbacks(slideRunnable);
        super.onPause();
    }

    @Override public void onDestroyView() {
        slideHandler.removeCallbacks(slideRunnable);
        // Clearing the views turns updateIndicator and the Runnable into no-ops and drops
        // references to the destroyed view tree.
        pager = null;
        indicator = null;
        super.onDestroyView();
    }

    private void scheduleNextSlide() {
        // Removing first keeps at most one step pending, so repeated calls from onResume and from
        // scroll idle do not stack.
        slideHandler.removeCallbacks(slideRunnable);
        if (isResumed() && config != null && config.images.size() > 1) {
            // Seconds are converted to milliseconds as a long, so the default of 4 gives 4000 ms.
            slideHandler.postDelayed(slideRunnable, config.slideIntervalSeconds * 1000L);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels by screen density, with rounding: 40 at density 2.0 gives 80.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Creates one ImageView per page on demand and releases it when the ViewPager discards that
     * page.
     */
    private final class PromotionImageAdapter extends PagerAdapter {
        private final List<String> imageUrls;

        private PromotionImageAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override public int getCount() { return imageUrls.size(); }
        @Override public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the view itself as the page key.
            return view == object;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(requireContext());
            image.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setContentDescription("产品宣传图 " + (position + 1));
            // Loading through the fragment ties the Glide request to this fragment's lifecycle.
            // One drawable serves as both placeholder and error image.
            Glide.with(MobilePromotionDialogFragment.this)
                    .load(imageUrls.get(position))
                    .placeholder(R.drawable.icon_head_cockoo)
                    .error(R.drawable.icon_head_cockoo)
                    .fitCenter()
                    .into(image);
            container.addView(image);
            return image;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView image = (ImageView) object;
            // Clearing cancels any in-flight load for this view and releases its resources before
            // the view leaves the container.
            Glide.with(MobilePromotionDialogFragment.this).clear(image);
            container.removeView(image);
        }
    }
}
