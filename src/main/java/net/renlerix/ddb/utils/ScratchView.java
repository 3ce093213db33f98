/*
 * Scratch-card overlay. An opaque gray layer, optionally covered by a drawable stretched over it,
 * is kept in an offscreen bitmap and drawn over the content beneath. Strokes are painted into that
 * bitmap with a CLEAR paint, which punches transparent holes. Each stroke segment is also sampled
 * onto a boolean grid, and the share of set cells is the percentage reported after moves and on
 * release. At 70 the view marks itself completed, clears the layer and calls onCompleted; destory
 * clears it at any time. Either state stops drawing and touch handling.
 */
package net.renlerix.ddb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 刮刮卡蒙层：灰色蒙层（可带水印）盖在下面的内容上，手指划过的地方被擦除。
 * 擦除比例按网格统计（每格约为橡皮擦大小的一半），达到 70% 时回调 onCompleted 并清空蒙层。
 */
public class ScratchView extends View {
    private static final int MASK_COLOR = 0xFFC0C0C0;

    /**
     * Compared with >= against an integer percent that is floored, so 69.9% does not complete the
     * card.
     */
    private static final int MAX_PERCENT = 70;
    /**
     * Stroke width in pixels, and also the diameter used for grid coverage; setEraserSize keeps
     * the paint and the grid in step with it.
     */
    private float eraserSize = 60;
    private int watermarkResId;
    private EraseStatusListener listener;

    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path erasePath = new Path();
    private float lastX, lastY;

    // 擦除统计网格
    private boolean[][] cells;
    /**
     * Cell side is half the eraser size but never below 1 px, so the default 60 gives 30 px cells.
     */
    private float cellSize;
    private int erasedCells;

    /**
     * completed comes from reaching MAX_PERCENT and destroyed from destory; either one hides the
     * mask and makes onTouchEvent return false.
     */
    private boolean completed;
    private boolean destroyed;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR makes strokes set mask pixels fully transparent; the round cap makes a single
        // drawn point a disc of eraserSize diameter.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStrokeWidth(eraserSize);
    }

    public void setWatermark(int resId) {
        watermarkResId = resId;
        // Before the first layout there is no bitmap yet, so the id is only stored and
        // onSizeChanged applies it; after that the whole mask is repainted over any scratched
        // areas.
        if (maskBitmap != null && !completed && !destroyed) resetMask();
    }

    public void setEraserSize(float size) {
        eraserSize = size;
        erasePaint.setStrokeWidth(size);
        // Rebuilding the grid drops the progress counted so far; before layout it is skipped
        // because onSizeChanged builds the grid.
        if (getWidth() > 0) resetGrid(getWidth(), getHeight());
    }

    public void setEraseStatusListener(EraseStatusListener listener) {
        this.listener = listener;
    }

    /** 结束刮奖：清空蒙层，不再响应触摸 */
    public void destory() {
        destroyed = true;
        clearMask();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) return;
        // A new bitmap is made for each size; earlier mask content and progress are not carried
        // over.
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        resetGrid(w, h);
        // A finished card stays clear after a resize instead of the mask reappearing.
        if (completed || destroyed) {
            clearMask();
        } else {
            resetMask();
        }
    }

    private void resetMask() {
        maskCanvas.drawColor(MASK_COLOR);
        // The drawable is stretched to the full bitmap; any exception is caught, which leaves the
        // plain gray mask.
        if (watermarkResId > 0) {
            try {
                Drawable d = ContextCompat.getDrawable(getContext(), watermarkResId);
                if (d != null) {
                    d.setBounds(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                    d.draw(maskCanvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        invalidate();
    }

    private void clearMask() {
        if (maskCanvas != null) maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    private void resetGrid(int w, int h) {
        cellSize = Math.max(1f, eraserSize / 2);
        // Counts are rounded up so partial edge cells count: a 300x200 view with 30 px cells gives
        // 10x7 = 70 cells, and 49 erased cells reach 70%.
        cells = new boolean[(int) Math.ceil(w / cellSize)][(int) Math.ceil(h / cellSize)];
        erasedCells = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap != null && !completed && !destroyed) {
            canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false once finished lets touches pass through to the views underneath.
        if (completed || destroyed || maskBitmap == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onTouch();
                erasePath.reset();
                erasePath.moveTo(x, y);
                lastX = x;
                lastY = y;
                // Drawn as a point because an empty path erases nothing; it is marked as a
                // zero-length segment.
                markErased(x, y, x, y);
                maskCanvas.drawPoint(x, y, erasePaint);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The previous point serves as the control and the midpoint as the end, which
                // smooths the stroke; the whole accumulated path is redrawn on each move.
                erasePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                maskCanvas.drawPath(erasePath, erasePaint);
                // The grid uses the straight segment from the previous point as an approximation
                // of the curve.
                markErased(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
                invalidate();
                reportProgress();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                markErased(lastX, lastY, x, y);
                erasePath.reset();
                reportProgress();
                return true;
        }
        return true;
    }

    /** 把线段 (x0,y0)-(x1,y1) 上橡皮擦圆覆盖到的格子记为已擦除 */
    private void markErased(float x0, float y0, float x1, float y1) {
        if (cells == null) return;
        float r = eraserSize / 2;
        float len = (float) Math.hypot(x1 - x0, y1 - y0);
        // Samples are spaced at most half a cell apart: a 45 px move with 30 px cells gives 3
        // steps, sampling points at 0, 15, 30 and 45 px.
        int steps = Math.max(1, (int) Math.ceil(len / (cellSize / 2)));
        for (int s = 0; s <= steps; s++) {
            float px = x0 + (x1 - x0) * s / steps;
            float py = y0 + (y1 - y0) * s / steps;
            // Bounding box of the eraser disc in cell indices, clamped to the grid; a point far
            // off the view gives an empty range.
            int minI = Math.max(0, (int) ((px - r) / cellSize));
            int maxI = Math.min(cells.length - 1, (int) ((px + r) / cellSize));
            int minJ = Math.max(0, (int) ((py - r) / cellSize));
            int maxJ = Math.min(cells[0].length - 1, (int) ((py + r) / cellSize));
            for (int i = minI; i <= maxI; i++) {
                for (int j = minJ; j <= maxJ; j++) {
                    // Skipping cells that are already set keeps erasedCells a count of distinct
                    // cells despite overlapping samples.
                    if (cells[i][j]) continue;
                    float cx = (i + 0.5f) * cellSize;
                    float cy = (j + 0.5f) * cellSize;
                    if (Math.hypot(cx - px, cy - py) <= r) {
                        cells[i][j] = true;
                        erasedCells++;
                    }
                }
            }
        }
    }

    private void reportProgress() {
        // An empty grid, for example a zero height when setEraserSize runs, would divide by zero.
        if (cells == null || cells.length == 0 || cells[0].length == 0) return;
        // Integer division floors the result: 48 of 70 cells gives 68.
        int percent = erasedCells * 100 / (cells.length * cells[0].length);
        if (listener != null) listener.onProgress(percent);
        // onProgress 里调用方可能已 destory()
        if (!completed && !destroyed && percent >= MAX_PERCENT) {
            // Set before the mask is cleared and the callback runs, so re-entrant touches or
            // callbacks cannot complete the card twice.
            completed = true;
            clearMask();
            if (listener != null) listener.onCompleted(this);
        }
    }

    public interface EraseStatusListener {
        /** 擦除进度 0-100 */
        void onProgress(int percent);

        /** 擦除完成 */
        void onCompleted(View view);

        /** 手指按下 */
        void onTouch();
    }
}
