/*
 * Draws one line of yellow, bold, shadowed text centred in a rectangle whose top-left corner is
 * (x, y) and whose size is drawableWidth by drawableHeight. It also draws an oval over the same
 * rectangle, but the oval starts fully transparent. The text size scales with the static
 * MenuActivity.DENSITY. The view's own measured size does not depend on the rectangle: it comes
 * from static sizes in LicksActivity or PlayGameActivity, chosen by the origin string. The oval's
 * bounds are fixed once in the full constructor, so the position and size setters move only the
 * text.
 */
package com.soldador.themelodymaster.pmf.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import com.soldador.themelodymaster.pmf.ui.activities.LicksActivity;
import com.soldador.themelodymaster.pmf.ui.activities.MenuActivity;
import com.soldador.themelodymaster.pmf.ui.activities.PlayGameActivity;

public class TextDrawableView extends View {

    /**
     * Public, static and not final, so it is shared by every instance, and reassigning it changes
     * the font of all of them at their next draw.
     */
    public static Typeface typeface = Typeface.create("sans-serif-light", Typeface.BOLD);
    public static final String LOG_TAG = "learntomaster";

    private Paint paint;
    private ShapeDrawable mDrawable;

    private int x;
    private int y;

    private int drawableWidth;
    private int drawableHeight;

    private String displayText;
    private String origin;

    public TextDrawableView(Context context, int x, int y, int drawableWidth, int drawableHeight, String displayText, String origin) {
        super(context);

        this.x = x;
        this.y = y;

        this.drawableWidth = drawableWidth;
        this.drawableHeight = drawableHeight;

        this.setDisplayText(displayText);

        this.origin = origin;

        this.paint = new Paint();

        this.mDrawable = new ShapeDrawable(new OvalShape());
        this.mDrawable.getPaint().setColor(0xFFFCD116);
        // An alpha of 0 makes the oval paint nothing until its alpha is raised.
        this.mDrawable.setAlpha(0);
        this.mDrawable.setBounds(this.x, this.y, this.x + this.drawableWidth, this.y + this.drawableHeight);
        this.mDrawable.getPaint().setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.paint.setColor(0xFFFCD116);
        float density = MenuActivity.DENSITY;
        // The product is cut to a whole number of pixels before it is stored as a float; for
        // example, a density of 1.5 gives 90.0 and a density of 2.0 gives 120.0.
        float textSize = (int) (60 * density);
        this.paint.setTextSize(textSize);
        this.paint.setTypeface(typeface);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setShadowLayer(1.0f, 1.0f, 1.0f, 0xFF000000);

        // Centre alignment puts the text's centre on x + width / 2, which uses integer division.
        // The baseline sits a quarter of the text size below the middle, so the glyphs appear
        // roughly centred vertically: with y = 100, height = 200 and size 120, the baseline is 100
        // + 100 + 30 = 230.
        canvas.drawText(this.displayText, x + (this.drawableWidth / 2), y + (this.drawableHeight / 2) + (textSize / 4), paint);

        // The oval is drawn after the text, so anything it paints once its alpha is raised covers
        // the text.
        this.mDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs from the parent are ignored. The comparison is against the literal
        // string, so a null origin, as the layout constructors leave it, takes the
        // PlayGameActivity branch.
        if ("LicksActivity".equals(this.origin)) {
            this.setMeasuredDimension(LicksActivity.ON_MEASURE_WIDTH, LicksActivity.ON_MEASURE_HEIGHT);
        } else {
            this.setMeasuredDimension(PlayGameActivity.ON_MEASURE_WIDTH, PlayGameActivity.ON_MEASURE_HEIGHT);
        }
    }

    @Override
    public float getX() {
        return x;
    }

    /**
     * This is an overload taking an int, not an override of View.setX(float); a float argument
     * goes to View's method and leaves this field unchanged.
     */
    public void setX(int x) {
        this.x = x;
    }

    @Override
    public float getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setDrawableWidth(int drawableWidth) {
        this.drawableWidth = drawableWidth;
    }

    public int getDrawableWidth() {
        return drawableWidth;
    }

    public void setDrawableHeight(int drawableHeight) {
        this.drawableHeight = drawableHeight;
    }

    public int getDrawableHeight() {
        return drawableHeight;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayText() {
        return displayText;
    }

    public TextDrawableView(Context context) {
        this(context, null);
    }

    // Inflated from a layout: no text yet and an empty, transparent oval, as the full constructor
    // would leave them.
    public TextDrawableView(Context context, AttributeSet attrs) {
        // x, y, the width and the height stay 0 and origin stays null; the oval gets no colour or
        // bounds here.
        super(context, attrs);
        this.displayText = "";
        this.paint = new Paint();
        this.mDrawable = new ShapeDrawable(new OvalShape());
        this.mDrawable.setAlpha(0);
    }
}
