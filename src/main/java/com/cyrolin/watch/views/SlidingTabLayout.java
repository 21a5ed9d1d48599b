/*
 * Keeps a scrollable row of tabs in step with a ViewPager. setViewPager builds one TextView tab
 * per page and registers PageListener. PageListener passes each scroll position and offset to
 * TabStrip for drawing and to scrollToTab for moving the row. TabStrip stores the latest position
 * and offset, and dispatchDraw repaints the indicator and dividers from them. Tabs are built from
 * the adapter only inside setViewPager, so the pager needs its adapter before that call.
 */
package com.cyrolin.watch.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal, scrollable row of tabs (one per ViewPager page) that follows the pager
 * and marks the selected tab with an indicator bar drawn under it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Supplies the colours used to mark tabs. */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final float density;
    private final TabStrip strip;
    private final PageListener pageListener = new PageListener();
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // density turns dp sizes into pixels for the padding, the indicator, the dividers and the
        // scroll margin.
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to full width when the tabs are narrower, and the
        // weight of 1 on each tab shares that space.
        setFillViewport(true);
        strip = new TabStrip(context, density);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the colours used for the selection indicator and the dividers. */
    public void setCustomTabColorizer(TabColorizer colorizer) {
        strip.colorizer = colorizer;
        // Redraws at once, so new colours show without waiting for a scroll.
        strip.invalidate();
    }

    /** Binds this tab row to the given pager and builds one tab per page. */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gets no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            strip.addView(createTab(title == null ? "" : title, i),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        final int current = pager.getCurrentItem();
        select(current);
        // Places the indicator on the current page before any scroll event arrives.
        strip.onScrolled(current, 0f);
        // Posted rather than run now, because freshly added tabs have no position until the row is
        // laid out.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(viewPager.getCurrentItem(), 0f);
            }
        });
    }

    private TextView createTab(CharSequence title, final int position) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // 16 dp at the sides and 12 dp at top and bottom, which is 32 and 24 px at density 2.
        int h = (int) (16 * density), v = (int) (12 * density);
        tab.setPadding(h, v, h, v);
        tab.setClickable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        return tab;
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = strip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // The target is the tab's left edge plus the scrolled share of its width. With left 200,
        // width 100, offset 0.5 and density 2 this gives 250, minus the 48 px margin, so 202.
        int x = tab.getLeft() + Math.round(offset * tab.getWidth());
        // The first tab at rest gets no margin, so the row stays at its start.
        if (position > 0 || offset > 0f) {
            // keep a bit of the previous tab visible
            x -= (int) (24 * density);
        }
        // HorizontalScrollView clamps the scroll, so a negative x ends at 0.
        scrollTo(x, 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        private int state = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // Ignores positions outside the built tabs, for example after the adapter grew past
            // the tabs made in setViewPager.
            if (position < 0 || position >= strip.getChildCount()) {
                return;
            }
            strip.onScrolled(position, offset);
            scrollToTab(position, offset);
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            // During a drag or settle, onPageScrolled already moves the indicator, so only a
            // selection made while idle is repositioned here.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                strip.onScrolled(position, 0f);
                scrollToTab(position, 0f);
            }
        }

        @Override
        public void onPageScrollStateChanged(int newState) {
            state = newState;
        }
    }

    /** Horizontal container of tabs that draws the indicator bar and dividers. */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int indicatorHeight;
        private final int dividerWidth;
        TabColorizer colorizer;
        /**
         * The page index and the fraction toward the next page, from 0 up to below 1, as last
         * given by onScrolled.
         */
        private int position;
        private float offset;

        TabStrip(Context context, float density) {
            super(context);
            setOrientation(HORIZONTAL);
            // Clears the will-not-draw flag that ViewGroups set by default.
            setWillNotDraw(false);
            // Both keep at least 1 px: density 0.75 gives an indicator of 2 px and a divider of 1
            // px instead of 0.
            indicatorHeight = Math.max(1, (int) (3 * density));
            dividerWidth = Math.max(1, (int) density);
        }

        void onScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        private int indicatorColor(int i) {
            // Without a colorizer, fixed default colours are used for every position.
            return colorizer != null ? colorizer.getIndicatorColor(i) : 0xFF33B5E5;
        }

        private int dividerColor(int i) {
            return colorizer != null ? colorizer.getDividerColor(i) : 0x20000000;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            int count = getChildCount();
            int height = getHeight();
            if (count == 0) {
                return;
            }
            // indicator bar under the selected tab, sliding towards the next one while scrolling
            View tab = getChildAt(Math.min(position, count - 1));
            int left = tab.getLeft(), right = tab.getRight();
            // While moving part way to the next tab, both edges are interpolated. Offset 0.25 from
            // a tab at 100..200 toward one at 200..320 gives 125..230. The last tab has no next
            // tab, so it never slides.
            if (offset > 0f && position < count - 1) {
                View next = getChildAt(position + 1);
                left = (int) (left + offset * (next.getLeft() - left));
                right = (int) (right + offset * (next.getRight() - right));
            }
            paint.setColor(indicatorColor(position));
            canvas.drawRect(left, height - indicatorHeight, right, height, paint);

            // thin dividers between tabs, half the strip height
            int top = height / 4;
            // count - 1 dividers, one at the right edge of every tab except the last.
            for (int i = 0; i < count - 1; i++) {
                int x = getChildAt(i).getRight();
                paint.setColor(dividerColor(i));
                canvas.drawRect(x, top, x + dividerWidth, height - top, paint);
            }
        }
    }
}
