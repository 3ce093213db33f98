// Stand-in for BadgeView's QBadgeView (q.rorbin.badgeview): a view laid over the bound target (a ViewGroup)
// that draws a red dot (number -1) or a number at the chosen gravity; no dragging.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeNumber;
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX, offsetY;
    private OnDragStateChangedListener dragListener;

    public QBadgeView(Context context) {
        super(context);
        bgPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(10));
        offsetX = dp(1);
        offsetY = dp(1);
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    public Badge bindTarget(View view) {
        // The library accepts any View and puts a container holding the target and the badge in
        // the target's place. This stub instead adds itself as a child of the target, so a target
        // that is not a ViewGroup throws here.
        if (!(view instanceof ViewGroup)) {
            throw new IllegalArgumentException("QBadgeView stand-in binds to a ViewGroup target");
        }
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        ((ViewGroup) view).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        badgeNumber = badgeNum;
        setVisibility(badgeNum == 0 ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        if (showShadow) {
            bgPaint.setShadowLayer(dp(1), dp(1), dp(1), 0x33000000);
        } else {
            bgPaint.clearShadowLayer();
        }
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? dp(offsetX) : offsetX;
        this.offsetY = isDpValue ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    /**
     * The listener is only stored and is never called, because this stub does not support dragging
     * the badge.
     */
    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener l) {
        dragListener = l;
        return this;
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored, so the badge is simply hidden by setting the number to 0.
        setBadgeNumber(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber == 0) return;
        String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        float radius = badgeNumber < 0 ? dp(4) : Math.max(dp(8), textPaint.measureText(text) / 2 + dp(4));
        int h = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        float cx = h == Gravity.LEFT ? offsetX + radius
                : h == Gravity.RIGHT ? getWidth() - offsetX - radius : getWidth() / 2f;
        float cy = v == Gravity.TOP ? offsetY + radius
                : v == Gravity.BOTTOM ? getHeight() - offsetY - radius : getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, bgPaint);
        if (badgeNumber > 0) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
