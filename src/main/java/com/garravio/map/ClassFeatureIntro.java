/*
 * Shows a three-page swipeable introduction and tells the calling screen whether the user finished
 * it. The activity starts with a canceled result. Only completeIntro, reached from Continue on the
 * last page or from Skip, switches the result to OK before finishing. An inner adapter builds each
 * page from the static PAGES table and loads its picture through one shared Glide request manager,
 * clearing it when the pager discards the page. A page-change listener keeps the buttons, counter
 * and dots in step and records the scroll state, so taps are ignored mid-swipe.
 */
package com.garravio.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ClassFeatureIntro extends AppCompatActivity {

    /**
     * Bundle key under which onSaveInstanceState stores the current page and onCreate reads it
     * back after recreation.
     */
    private static final String STATE_CURRENT_PAGE = "feature_intro_current_page";

    /**
     * Page content as resource ids; its length drives the adapter count, the last-page test and
     * the counter text, while the dot row in onCreate is a fixed three views, so a fourth page
     * would have no dot to select.
     */
    private static final IntroPage[] PAGES = new IntroPage[] {
        new IntroPage(
                R.drawable.onboarding_cellular,
                R.string.feature_intro_cellular_title,
                R.string.feature_intro_cellular_description,
                R.string.feature_intro_cellular_note),
        new IntroPage(
                R.drawable.onboarding_wireless,
                R.string.feature_intro_wireless_title,
                R.string.feature_intro_wireless_description,
                R.string.feature_intro_wireless_note),
        new IntroPage(
                R.drawable.onboarding_tools,
                R.string.feature_intro_tools_title,
                R.string.feature_intro_tools_description,
                R.string.feature_intro_tools_note)
    };

    private ViewPager pager;
    private Button continueButton;
    private Button previousButton;
    private TextView pageCounter;
    private View[] pageDots;
    private RequestManager imageLoader;
    /**
     * Last state reported by the pager; both button handlers act only while it is
     * SCROLL_STATE_IDLE, so a tap during a swipe or settle animation does nothing.
     */
    private int pagerScrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Set once by completeIntro so a second tap before finish takes effect does not set the result
     * or call finish again.
     */
    private boolean completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_intro);
        // Default result, so leaving by Back on the first page, or any way other than
        // completeIntro, reports canceled.
        setResult(RESULT_CANCELED);

        pager = (ViewPager) findViewById(R.id.pager_feature_intro);
        continueButton = (Button) findViewById(R.id.btn_feature_intro_continue);
        previousButton = (Button) findViewById(R.id.btn_feature_intro_previous);
        pageCounter = (TextView) findViewById(R.id.txt_feature_intro_page_counter);
        pageDots = new View[] {
            findViewById(R.id.dot_feature_intro_first),
            findViewById(R.id.dot_feature_intro_second),
            findViewById(R.id.dot_feature_intro_third)
        };

        // One request manager tied to this activity, shared by every page so destroyItem can clear
        // the same request that instantiateItem started.
        imageLoader = Glide.with(this);
        pager.setAdapter(new FeatureIntroAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateNavigation(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                pagerScrollState = state;
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pagerScrollState != ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }

                int currentPage = pager.getCurrentItem();
                // With three pages, currentPage 0 or 1 advances; at 2, which equals PAGES.length -
                // 1, the tap completes the intro instead.
                if (currentPage < PAGES.length - 1) {
                    pager.setCurrentItem(currentPage + 1, true);
                } else {
                    completeIntro();
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pagerScrollState != ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }

                if (pager.getCurrentItem() > 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                }
            }
        });

        findViewById(R.id.btn_feature_intro_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeIntro();
            }
        });

        // The restored index is clamped to 0..PAGES.length - 1, so a stored 5 becomes 2 and -1
        // becomes 0, keeping PAGES[position] in updateNavigation in range.
        int initialPage = savedInstanceState == null
                ? 0
                : savedInstanceState.getInt(STATE_CURRENT_PAGE, 0);
        initialPage = Math.max(0, Math.min(initialPage, PAGES.length - 1));
        pager.setCurrentItem(initialPage, false);
        // Called directly because no page change is reported when the requested page is already
        // current, as page 0 is on first launch.
        updateNavigation(initialPage);
    }

    /**
     * Redraws every navigation control for a page index within PAGES; for position 1 the counter
     * is formatted with 2 and 3, Continue reads next, Previous is visible and only the second dot
     * is selected.
     */
    private void updateNavigation(int position) {
        continueButton.setText(position == PAGES.length - 1
                ? R.string.feature_intro_continue
                : R.string.feature_intro_next);
        previousButton.setVisibility(position == 0 ? Button.GONE : Button.VISIBLE);
        pageCounter.setText(getString(R.string.feature_intro_page_counter, position + 1, PAGES.length));
        // The spoken description adds the page title to the same 1-based position and total.
        pageCounter.setContentDescription(getString(
                R.string.feature_intro_page_accessibility,
                position + 1,
                PAGES.length,
                getString(PAGES[position].title)));

        for (int index = 0; index < pageDots.length; index++) {
            pageDots[index].setSelected(index == position);
        }
    }

    /**
     * Single exit for the finished path, shared by Skip and by Continue on the last page.
     */
    private void completeIntro() {
        if (completed) {
            return;
        }

        completed = true;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved here and clamped on restore, so the user returns to the same page after a
        // configuration change.
        outState.putInt(STATE_CURRENT_PAGE, pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back first steps to the previous page; only on page 0 does the default close the
        // activity, leaving the canceled result.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        } else {
            super.onBackPressed();
        }
    }

    private final class FeatureIntroAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(PAGES[position].title);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            IntroPage page = PAGES[position];
            // Inflated without attaching, then added below, because instantiateItem must place the
            // page into the container itself.
            View view = LayoutInflater.from(ClassFeatureIntro.this)
                    .inflate(R.layout.item_feature_intro_page, container, false);
            ImageView illustration = (ImageView) view.findViewById(R.id.img_feature_intro);
            TextView title = (TextView) view.findViewById(R.id.txt_feature_intro_title);
            TextView description = (TextView) view.findViewById(R.id.txt_feature_intro_description);
            TextView note = (TextView) view.findViewById(R.id.txt_feature_intro_note);

            title.setText(page.title);
            description.setText(page.description);
            note.setText(page.note);
            imageLoader.load(page.illustration)
                    .fitCenter()
                    .into(illustration);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            ImageView illustration = (ImageView) view.findViewById(R.id.img_feature_intro);
            // Clears this page's image request before removing the view, so a page scrolled out of
            // the pager keeps no pending load or bitmap.
            imageLoader.clear(illustration);
            container.removeView(view);
        }
    }

    /**
     * Immutable set of resource ids for one page: a drawable for the illustration and string ids
     * for title, description and note.
     */
    private static final class IntroPage {

        final int illustration;
        final int title;
        final int description;
        final int note;

        IntroPage(int illustration, int title, int description, int note) {
            this.illustration = illustration;
            this.title = title;
            this.description = description;
            this.note = note;
        }
    }
}
