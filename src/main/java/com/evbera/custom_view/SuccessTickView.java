/*
 * Draws a circle with a two-stroke tick inside it, scaled to the view's size. progress sets how
 * much of the tick is drawn. It starts at 1, so a view that is never animated shows the whole
 * tick. startTickAnim runs progress from 0 to 1 over TICK_DURATION milliseconds and redraws on
 * every frame.
 */
package com.evbera.custom_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.evbera.R;

/**
 * A circle with a tick inside it; startTickAnim draws the tick stroke by stroke.
 */
public class SuccessTickView extends View {

    private static final long TICK_DURATION = 600;
    /**
     * A single paint draws the circle and both strokes, so all three share colour and width.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 shows no tick, 1 the whole tick. The first third of the range draws the short stroke.
     */
    private float progress = 1f;

    public SuccessTickView(Context context) {
        super(context);
        init();
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(ContextCompat.getColor(getContext(), R.color.green_header));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 4 dp, for example 12 px at a density of 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float half = paint.getStrokeWidth() / 2;
        // The radius is reduced by half the stroke width so the stroke stays inside the view. A
        // 100 by 100 view with a 12 px stroke gets a radius of 44.
        canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2 - half, paint);

        // The points are fractions of width and height, so the tick stretches with the view.
        float startX = w * 0.28f, startY = h * 0.52f;
        float cornerX = w * 0.44f, cornerY = h * 0.68f;
        float endX = w * 0.74f, endY = h * 0.36f;
        // Over progress 0 to 1/3 the short stroke grows. At 0.2 it is 0.6 drawn, and from 1/3 on
        // it stays whole.
        float shortPart = Math.min(progress * 3, 1f);
        canvas.drawLine(startX, startY, startX + (cornerX - startX) * shortPart, startY + (cornerY - startY) * shortPart, paint);
        if (progress > 1f / 3) {
            // This maps progress 1/3 to 1 onto 0 to 1 of the long stroke. At 2/3 it gives (1/3) *
            // 1.5 = 0.5, half drawn.
            float longPart = (progress - 1f / 3) * 1.5f;
            canvas.drawLine(cornerX, cornerY, cornerX + (endX - cornerX) * longPart, cornerY + (endY - cornerY) * longPart, paint);
        }
    }

    /**
     * Each call creates and starts a new animator, and the tick restarts from nothing on its first
     * frame.
     */
    public void startTickAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(TICK_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
}
