/*
 * Lays children out left to right in rows, wrapping when the next child would pass the width, and
 * centres each finished row horizontally. onMeasure measures each visible child, counts the rows
 * and stores one row height shared by all rows, which onLayout uses to step down, so a measure
 * pass must come first. Children must carry this class's LayoutParams, whose values set the gaps.
 */
package com.gallatra.gentlewakeup.Tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * adjusts easy layout if it needs more than one row
 * */
public class FlowLayout extends ViewGroup {
    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tallest visible child plus its vertical spacing, set by onMeasure and used by onLayout as
     * the step between rows.
     */
    private int line_height;

    /**
     * Per-child gaps in pixels: horizontal spacing follows the child in its row, vertical spacing
     * is added below it to the row height.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontal_spacing;
        public final int vertical_spacing;


        public LayoutParams(int horizontal_spacing, int vertical_spacing,
                            ViewGroup.LayoutParams params) {
            super(params);
            this.horizontal_spacing = horizontal_spacing;
            this.vertical_spacing = vertical_spacing;
        }

        /**
         * @param horizontal_spacing Pixels between items, horizontally.
         * @param vertical_spacing Pixels between items, vertically.
         */
        public LayoutParams(int horizontal_spacing,int vertical_spacing) {
            super(0, 0);
            this.horizontal_spacing = horizontal_spacing;
            this.vertical_spacing = vertical_spacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec)-getPaddingLeft()-getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec)-getPaddingTop()-getPaddingBottom();
        final int count = getChildCount();
        int lineHeight = 0;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int childHeightMeasureSpec;
        // Children get the available height as a limit only when this view is itself limited; for
        // exact or unspecified heights they may take any height.
        if (MeasureSpec.getMode(heightMeasureSpec) ==
                MeasureSpec.AT_MOST) {
            childHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST),
                        childHeightMeasureSpec);
                int childw = child.getMeasuredWidth();
                // The maximum is never reset between rows, so it ends as the tallest child overall
                // and every row gets that height.
                lineHeight = Math.max(lineHeight,
                        child.getMeasuredHeight() + lp.vertical_spacing);

                if (xpos + childw > widthSize) {
                    xpos = getPaddingLeft();
                    ypos += lineHeight;
                }

                xpos += childw + lp.horizontal_spacing;
            }
        }
        this.line_height = lineHeight;

        int height = heightSize + getPaddingTop() + getPaddingBottom();
        // UNSPECIFIED takes the content height, AT_MOST the content height capped at the available
        // height, EXACTLY the given height; each with the padding.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = ypos + lineHeight + getPaddingBottom();
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            int childBottom = ypos + lineHeight + getPaddingBottom();
            if (childBottom  < height) {
                height = childBottom;
            }
        }
        // Width always takes the full size given by the spec, whatever its mode.
        setMeasuredDimension(widthSize + getPaddingLeft() + getPaddingRight(), height);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(1,1);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return new LayoutParams(1,1,p);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // Returning false for any other params type makes the framework convert them through
        // generateLayoutParams, which keeps their size and adds 1px gaps, so the casts in
        // onMeasure and onLayout hold.
        return p instanceof LayoutParams;
    }


    @Override
    protected void onLayout(boolean sizeChanged, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int width = r-l;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int line_left_index = 0;
        // Spacing after the last placed child; added back when centring so the row's trailing gap
        // is not counted as content.
        int inter=0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {

                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();
                LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();
                // Each child is first placed left-aligned; when the next one does not fit, the
                // whole finished row is placed again, centred, and this child opens the next row
                // at the left padding.
                if (xpos + childw > width) {

                    // center the finished line horizontally
                    xpos = ((getPaddingLeft()+(width-xpos + inter)/2));
                    // Example: with width 300, no padding and two 100px children with 1px spacing,
                    // xpos is 202 and inter 1, so the row starts at (300-202+1)/2 = 49 and ends at
                    // 250, leaving 49px and 50px margins.
                    for (int j = line_left_index;j < i;j++ ){
                        View v = getChildAt(j);
                        // Gone children keep an old size, so they take no room in the row.
                        if (v.getVisibility() == GONE) continue;
                        v.layout(xpos, ypos, xpos + v.getMeasuredWidth(), ypos + v.getMeasuredHeight());
                        xpos += v.getMeasuredWidth()+((LayoutParams) v.getLayoutParams()).horizontal_spacing;
                    }
                    xpos = getPaddingLeft();
                    ypos += line_height;
                    line_left_index = i;
                }
                child.layout(xpos, ypos, xpos + childw, ypos + childh);
                xpos += childw + lp.horizontal_spacing;
                inter = lp.horizontal_spacing;
            }
        }
        // The last row never triggers a wrap, so it is centred here the same way; with no children
        // the block is skipped.
        if((line_left_index<count)){

            xpos = (getPaddingLeft()+ (width-xpos+ inter)/2);
            for (int j = line_left_index;j < count;j++ ){
                View v = getChildAt(j);
                if (v.getVisibility() == GONE) continue;
                v.layout(xpos, ypos, xpos + v.getMeasuredWidth(), ypos + v.getMeasuredHeight());
                xpos += v.getMeasuredWidth() + ((LayoutParams) v.getLayoutParams()).horizontal_spacing;
            }

        }
    }

}
