/*
 * Custom view that draws a circular progress display from XML attributes read once in the
 * constructor: a filled centre circle, a background ring, then either an arc or a filled sector
 * for the progress, and a percentage label in stroke style only. setProgress clamps the value and
 * asks for a redraw, and onDraw renders from the stored fields.
 */
package com.bridador.helper.modules.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bridador.helper.R;

/**
 * 圆环进度条：底环、进度弧、圆心填充色和中间的百分比文字
 */
public class RoundProgressBar extends View {

	/**
	 * Any other style value draws a filled sector instead.
	 */
	private static final int STROKE = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float progress;
	private int max;
	private int startAngle;
	private int ringColor;
	private int ringProgressColor;
	private float ringWidth;
	private int centreColor;
	private int textColor;
	private float textSize;
	private boolean textIsDisplayable;
	private int style;

	/**
	 * This is the only constructor, so the view is built from layout XML with attrs; attributes
	 * left unset fall back to the defaults given, such as max 100 and startAngle -90.
	 */
	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		progress = a.getFloat(R.styleable.RoundProgressBar_progress, 0);
		max = a.getInt(R.styleable.RoundProgressBar_max, 100);
		startAngle = a.getInt(R.styleable.RoundProgressBar_startAngle, -90);
		ringColor = a.getColor(R.styleable.RoundProgressBar_ringColor, Color.LTGRAY);
		ringProgressColor = a.getColor(R.styleable.RoundProgressBar_ringProgressColor, Color.BLUE);
		ringWidth = a.getDimension(R.styleable.RoundProgressBar_ringWidth, 5);
		centreColor = a.getColor(R.styleable.RoundProgressBar_centreColor, Color.TRANSPARENT);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.BLUE);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	public synchronized float getProgress() {
		return progress;
	}

	/**
	 * 设置进度，范围 0 到 max
	 */
	public synchronized void setProgress(float progress) {
		// Clamped to 0..max: 120 with max 100 stores 100, and -5 stores 0.
		this.progress = Math.max(0, Math.min(progress, max));
		// postInvalidate may be called off the UI thread, which fits the synchronized setter.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Width alone fixes the centre on both axes, so the drawing sits in the top-left square of
		// the view.
		float centre = getWidth() / 2f;
		// Half the stroke is subtracted so the ring stays inside the view: width 100 and ringWidth
		// 10 give centre 50 and radius 45, with the stroke spanning 40 to 50 from the centre.
		float radius = centre - ringWidth / 2;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(centreColor);
		// Drawn first so the rings paint over its edge.
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(ringColor);
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setColor(ringProgressColor);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		// Progress 25 of max 100 sweeps 90 degrees.
		float sweep = 360 * progress / max;
		if (style == STROKE) {
			// Angles start at 3 o'clock and run clockwise, so the default -90 starts at the top.
			canvas.drawArc(oval, startAngle, sweep, false, paint);
		} else {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(oval, startAngle, sweep, true, paint);
		}

		if (textIsDisplayable && style == STROKE) {
			// The percentage is truncated, so 99.9 shows 99%.
			String text = (int) (100 * progress / max) + "%";
			paint.setStyle(Paint.Style.FILL);
			// Clears the ring's stroke width so the text is not thickened.
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// Centred horizontally by measured width; the baseline sits textSize/2 below the
			// centre to roughly centre the text vertically.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}
	}
}
