/*
 * Builds an onboarding flow in code. The constructor creates a vertical LinearLayout holding an
 * image, a title, a description and a Next button, makes it the activity's content and draws the
 * first page. The instance is the button's click listener, so the button keeps it reachable after
 * startOnBoarding drops its reference. Each click either advances pageIdx and redraws the same
 * views from the next OnBoardingPage, or hands control back through OnFinishLastPage.
 */
package com.soldador.themelodymaster.pmf.onboarding;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldador.themelodymaster.pmf.R;

import java.util.List;

/**
 * Shows the pages one at a time as the activity's content. Next moves to the following page, and
 * on the last page it calls onFinishLastPage.onNext().
 */
public class OnBoarder implements View.OnClickListener {
    private final List<OnBoardingPage> pages;
    private final OnFinishLastPage onFinishLastPage;
    private final LinearLayout layout;
    private final ImageView imageView;
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    /**
     * Index of the page on screen; it only grows, and it stays at the last index once it gets
     * there.
     */
    private int pageIdx = 0;

    private OnBoarder(Activity activity, List<OnBoardingPage> pages, OnFinishLastPage onFinishLastPage) {
        this.pages = pages;
        this.onFinishLastPage = onFinishLastPage;

        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24 dp turned into pixels, e.g. 48 px at density 2.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        imageView = new ImageView(activity);
        titleTextView = new TextView(activity);
        titleTextView.setTextSize(26);
        titleTextView.setGravity(Gravity.CENTER);
        descriptionTextView = new TextView(activity);
        descriptionTextView.setTextSize(18);
        descriptionTextView.setGravity(Gravity.CENTER);
        Button nextButton = new Button(activity);
        nextButton.setText(R.string.next);
        nextButton.setOnClickListener(this);

        layout.addView(imageView);
        layout.addView(titleTextView);
        layout.addView(descriptionTextView);
        layout.addView(nextButton);
        activity.setContentView(layout);
        // pages must hold at least one page, because the first page is drawn here with get(0).
        showPage();
    }

    public static void startOnBoarding(Activity activity, List<OnBoardingPage> pages, OnFinishLastPage onFinishLastPage) {
        new OnBoarder(activity, pages, onFinishLastPage);
    }

    private void showPage() {
        OnBoardingPage page = pages.get(pageIdx);
        layout.setBackgroundColor(page.getBackgroundColor());
        imageView.setImageResource(page.getImageResId());
        titleTextView.setTextColor(page.getTextColor());
        titleTextView.setText(page.getTitle());
        descriptionTextView.setTextColor(page.getTextColor());
        descriptionTextView.setText(page.getDescription());
    }

    @Override
    public void onClick(View v) {
        // With three pages, clicks move the index from 0 to 1 to 2; each later click on the last
        // page calls onNext again.
        if (pageIdx < pages.size() - 1) {
            pageIdx++;
            showPage();
        } else {
            onFinishLastPage.onNext();
        }
    }
}
