/*
 * Holds one onboarding page's content, fixed at construction. The two colours are colour values
 * passed straight to setBackgroundColor and setTextColor, not resource ids, while imageResId is a
 * drawable resource id given to setImageResource.
 */
package com.soldador.themelodymaster.pmf.onboarding;

/**
 * One onboarding page: an image, a title and a description, drawn in the page's colours.
 */
public class OnBoardingPage {
    private final int imageResId;
    private final int backgroundColor;
    /**
     * One colour used for both the title and the description.
     */
    private final int textColor;
    private final String title;
    private final String description;

    public OnBoardingPage(int imageResId, int backgroundColor, int textColor, String title, String description) {
        this.imageResId = imageResId;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.title = title;
        this.description = description;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
