/**
 * Stand-in for BadgeView's QBadgeView (not served by any registry): bindTarget puts the target into a FrameLayout
 * that takes its place (index and layout params) in its parent, and this view, laid over the target, draws a red
 * badge in the corner given by the gravity.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {
    private final Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number, gravity = Gravity.END | Gravity.TOP;

    public QBadgeView(Context context) {
        super(context);
        bg.setColor(0xFFE84E40);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        setBadgeTextSize(11, true);
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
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
    public Badge setBadgeTextSize(float size, boolean isSp) {
        text.setTextSize(isSp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()) : size);
        invalidate();
        return this;
    }

    /** A target without a parent is left as it is (no badge shows). */
    @Override
    public Badge bindTarget(View target) {
        if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout box = new FrameLayout(getContext());
            box.addView(target, new FrameLayout.LayoutParams(
                    lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT,
                    lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? lp.height : ViewGroup.LayoutParams.MATCH_PARENT));
            box.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(box, index, lp);
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (number == 0) return;
        float d = getResources().getDisplayMetrics().density;
        String s = number < 0 ? "" : number > 99 ? "99+" : String.valueOf(number);
        Paint.FontMetrics fm = text.getFontMetrics();
        float h = number < 0 ? 8 * d : fm.descent - fm.ascent + 2 * d;
        float w = Math.max(h, text.measureText(s) + 6 * d);
        Rect out = new Rect();
        Gravity.apply(gravity, (int) w, (int) h, new Rect(0, 0, getWidth(), getHeight()), out, getLayoutDirection());
        canvas.drawRoundRect(new RectF(out), h / 2, h / 2, bg);
        canvas.drawText(s, out.exactCenterX(), out.exactCenterY() - (fm.ascent + fm.descent) / 2, text);
    }
}
