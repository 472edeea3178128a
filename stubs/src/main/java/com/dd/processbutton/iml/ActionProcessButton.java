// Stand-in for android-process-button (not served): only the members this app calls.
package com.dd.processbutton.iml;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows its progress: from 1 to 99 a bar along the bottom edge fills in proportion
 *; 0 and 100 show the plain button again.
 */
public class ActionProcessButton extends Button {
    private final Paint paint = new Paint();
    private int progress;

    public ActionProcessButton(Context context) {
        this(context, null);
    }

    public ActionProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4CAF50);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > 0 && progress < 100) {
            float height = 4 * getResources().getDisplayMetrics().density;
            canvas.drawRect(0, getHeight() - height, getWidth() * progress / 100f, getHeight(), paint);
        }
    }
}
