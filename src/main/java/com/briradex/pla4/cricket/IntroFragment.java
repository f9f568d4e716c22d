/*
 * Shows a five-slide welcome pager with dot indicators and skip and next buttons, then hands off
 * to the social login screen. onCreateView fills slideLayouts before anything else, because
 * addDots, the adapter and the page listener all read its length. Each page selection redraws the
 * dots and switches the next button's text. Pressing next past the last slide, or pressing skip,
 * swaps this fragment for SocialLoginFragment.
 */
package com.briradex.pla4.cricket;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briradex.pla4.cricket.LoginRegistration.SocialLoginFragment;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;

public class IntroFragment extends BaseFragment {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button skipButton;
    private Button nextButton;
    private int[] slideLayouts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_intro_screen, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.layoutDots);
        skipButton = (Button) rootView.findViewById(R.id.btn_skip);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);

        // Array order is page order. Changing the entries changes the page count, the dot count
        // and which page is last, and each dot colour array needs at least as many entries.
        slideLayouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3,
                R.layout.welcome_slide4,
                R.layout.welcome_slide5
        };

        // The page listener is only attached below, so this call is what draws the dots for the
        // first page.
        addDots(0);

        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter();
        viewPager.setAdapter(introPagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegistration();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With five slides, on index 4 next is 5, which is not below 5, so the final press
                // opens registration instead of moving the pager.
                int next = getNextItem(1);
                if (next < slideLayouts.length) {
                    viewPager.setCurrentItem(next);
                } else {
                    openRegistration();
                }

            }
        });

        makeStatusBarTransparent();
        return rootView;
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The last slide is at length - 1. Hiding skip there leaves the next button, now
            // showing the start text, as the only way forward.
            addDots(position);

            // changing the next button text
            if (position == slideLayouts.length - 1) {
                // last page: show the start text and hide skip
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                // still pages are left
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    /**
     * Rebuilds every dot on each call. It removes the old views and tints a new TextView per slide
     * with the current page's inactive colour, then recolours the current dot. For page 2, all
     * five dots get colorsInactive[2] and dot 2 then gets colorsActive[2].
     */
    private void addDots(int currentPage) {
        TextView[] dots = new TextView[slideLayouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getHostActivity());
            // The two-argument fromHtml overload exists only from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dots[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
            } else {
                dots[i].setText(Html.fromHtml("&#8226;"));
            }
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private int getNextItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * replace removes this fragment from register_container, and with no back-stack entry added,
     * back does not return to the slides.
     */
    private void openRegistration() {
        getFragmentManager().beginTransaction().replace(R.id.register_container, new SocialLoginFragment()).commit();

    }

    /**
     * Status bar colour can only be set from Lollipop, and it also needs
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
     */
    private void makeStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getHostActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.superone));
        }
    }

    /**
     * Each inflated slide view serves as its own page key. That is why isViewFromObject compares
     * by identity and destroyItem removes that same view.
     */
    public class IntroPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getHostActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }
}
