/*
 * Custom view that draws a gray 270-degree track, a green arc over the current/max fraction of it,
 * and a label above the center. setCurrentCount stores both values and asks for a redraw. onDraw
 * fits the arcs into the largest centered square that leaves room for the stroke.
 */
package net.renlerix.ddb.steps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 步数圆弧：灰色底弧上按 当前步数/目标步数 画出彩色进度弧（步数由布局里的 dashboard_tv_steps 显示）
 */
public class StepArcView extends View {
    /**
     * Angles run clockwise from 3 o'clock, so 135 starts at the lower left and a 270 sweep ends at
     * the lower right, leaving a gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;

    private int maxSteps = 6000;
    private int currentSteps = 0;

    public StepArcView(Context context) {
        this(context, null);
    }

    public StepArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // 10 dp converted with the screen density, e.g. 20 px at density 2.
        arcPaint.setStrokeWidth(10 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.parseColor("#999999"));
        labelPaint.setTextSize(14 * density);
    }

    /**
     * @param max     目标步数
     * @param current 当前步数
     */
    public void setCurrentCount(int max, int current) {
        // Values are not checked here; onDraw clamps the ratio and skips the progress arc when max
        // is 0 or less.
        maxSteps = max;
        currentSteps = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = arcPaint.getStrokeWidth();
        // The stroke is subtracted because it straddles the oval's edge, so half of it on each
        // side stays inside the view. A 400×300 view with a 20 px stroke gives size 280, left 60
        // and top 10.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        if (size <= 0) return;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);

        arcPaint.setColor(Color.parseColor("#EEEEEE"));
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, arcPaint);

        // 3000 of 6000 gives 0.5 and a 135-degree arc; counts above the target are capped at the
        // full 270 and negative counts at 0.
        float ratio = maxSteps > 0 ? Math.min(1f, Math.max(0f, currentSteps / (float) maxSteps)) : 0f;
        if (ratio > 0) {
            arcPaint.setColor(Color.parseColor("#3cb035"));
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * ratio, false, arcPaint);
        }

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The text baseline sits a fifth of the arc size above the view's center.
        canvas.drawText("今日步数", cx, cy - size / 5f, labelPaint);
    }
}
