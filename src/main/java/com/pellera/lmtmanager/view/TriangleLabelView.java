package com.pellera.lmtmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A corner label: a triangle filling the view's top-right half in the background colour, with the
 * primary text in white along its long side.
 */
public class TriangleLabelView extends View {

    private final Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String primaryText = "";

    public TriangleLabelView(Context context) {
        this(context, null);
    }

    public TriangleLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trianglePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setPrimaryText(String text) {
        primaryText = text;
        invalidate();
    }

    public void setTriangleBackgroundColor(int color) {
        trianglePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, trianglePaint);
        // Turned 45 degrees about a point between the long side and the corner, where the triangle
        // is still about as wide as the view.
        float x = w * 0.65f;
        float y = h * 0.35f;
        canvas.save();
        canvas.rotate(45, x, y);
        canvas.drawText(primaryText, x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        canvas.restore();
    }
}
