// Stand-in for AppIntro (com.github.paolorotolo.appintro; the served 4.1.0 is built on the old support library): slides in a ViewPager with Next and Done on androidx fragments.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renmenex.blob.R;

import java.util.List;
import java.util.Vector;

/**
 * Extends FragmentActivity, while the library's AppIntro is an AppCompatActivity with its own
 * layout, skip button and indicator.
 */
public abstract class AppIntro extends FragmentActivity {
    protected final List<Fragment> fragments = new Vector<>();
    private ViewPager pager;
    private int current;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        pager = findViewById(R.id.view_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe past a slide whose policy is not respected goes back to it.
                if (position > current && !policyRespected(current)) {
                    pager.setCurrentItem(current);
                    return;
                }
                Fragment old = fragments.get(current);
                current = position;
                updateButtons();
                onSlideChanged(old, fragments.get(position));
            }
        });
        findViewById(R.id.next).setOnClickListener(v -> {
            if (policyRespected(current)) pager.setCurrentItem(current + 1);
        });
        findViewById(R.id.done).setOnClickListener(v -> {
            if (policyRespected(current)) onDonePressed(fragments.get(current));
        });
    }

    private boolean policyRespected(int position) {
        Fragment slide = fragments.get(position);
        if (slide instanceof ISlidePolicy && !((ISlidePolicy) slide).isPolicyRespected()) {
            ((ISlidePolicy) slide).onUserIllegallyRequestedNextPage();
            return false;
        }
        return true;
    }

    private void updateButtons() {
        boolean last = current == fragments.size() - 1;
        findViewById(R.id.next).setVisibility(last ? View.GONE : View.VISIBLE);
        findViewById(R.id.done).setVisibility(last ? View.VISIBLE : View.GONE);
    }

    public void addSlide(Fragment fragment) {
        fragments.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        updateButtons();
    }

    // This stand-in has no skip button, so hiding it needs nothing.
    public void showSkipButton(boolean show) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
