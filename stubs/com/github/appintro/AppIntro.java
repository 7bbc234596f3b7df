// Stand-in for AppIntro (com.github.appintro, not served by the registry): an intro screen built in
// code, a ViewPager over the added slides with a Skip button, page dots and a Next/Done button.
package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private static final String PAGER_ID = "appintro_pager_id";

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private FragmentPagerAdapter adapter;
    private TextView skipButton;
    private TextView nextButton;
    private LinearLayout indicator;
    private int selectedDotColor = Color.DKGRAY;
    private int unselectedDotColor = Color.LTGRAY;
    private int nextColor = Color.DKGRAY;
    private int doneColor = Color.DKGRAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager keeps its id across recreation, so restored slide fragments find their container.
        int id = savedInstanceState != null ? savedInstanceState.getInt(PAGER_ID, 0) : 0;
        pager = new ViewPager(this);
        pager.setId(id != 0 ? id : View.generateViewId());
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateBar();
                AppIntro.this.onPageSelected(position);
            }
        });

        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        skipButton = new TextView(this);
        skipButton.setText("SKIP");
        skipButton.setPadding(pad, pad, pad, pad);
        skipButton.setOnClickListener(v -> onSkipPressed(currentSlide()));
        // In this stub Next is a text button reading NEXT or DONE; the AppIntro library shows an
        // arrow image for Next and a separate Done button.
        nextButton = new TextView(this);
        nextButton.setPadding(pad, pad, pad, pad);
        nextButton.setOnClickListener(v -> {
            int position = pager.getCurrentItem();
            if (position >= slides.size() - 1) {
                onDonePressed(currentSlide());
            } else {
                pager.setCurrentItem(position + 1);
            }
        });
        indicator = new LinearLayout(this);
        indicator.setGravity(Gravity.CENTER);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(skipButton);
        bar.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(nextButton);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateBar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first page counts as selected once the subclass has added its slides.
        if (!slides.isEmpty()) {
            onPageSelected(pager.getCurrentItem());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGER_ID, pager.getId());
    }

    /** Back goes to the previous slide; on the first slide it leaves as usual. */
    @Override
    public void onBackPressed() {
        if (pager != null && pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    protected void addSlide(Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        updateBar();
    }

    public void setIndicatorColor(int selected, int unselected) {
        selectedDotColor = selected;
        unselectedDotColor = unselected;
        updateBar();
    }

    public void setNextArrowColor(int color) {
        nextColor = color;
        updateBar();
    }

    public void setColorSkipButton(int color) {
        skipButton.setTextColor(color);
    }

    public void setColorDoneText(int color) {
        doneColor = color;
        updateBar();
    }

    public void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setSkipText(CharSequence text) {
        skipButton.setText(text);
    }

    protected void onDonePressed(Fragment currentFragment) {
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }

    protected void onPageSelected(int position) {
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    /** Shows Done on the last slide and Next before it, and one dot per slide. */
    private void updateBar() {
        int position = pager.getCurrentItem();
        boolean last = position >= slides.size() - 1;
        nextButton.setText(last ? "DONE" : "NEXT");
        nextButton.setTextColor(last ? doneColor : nextColor);
        indicator.removeAllViews();
        for (int i = 0; i < slides.size(); i++) {
            TextView dot = new TextView(this);
            dot.setText(" \u25CF ");
            dot.setTextColor(i == position ? selectedDotColor : unselectedDotColor);
            indicator.addView(dot);
        }
    }
}
