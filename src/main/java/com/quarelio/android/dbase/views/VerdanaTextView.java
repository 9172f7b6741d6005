/*
 * Draws text in a typeface loaded from the asset "Verdana.ttf"; each of the three constructors
 * loads and applies it after the superclass has set up the view. onDraw only delegates.
 */
package com.quarelio.android.dbase.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerdanaTextView extends TextView {
	
	Typeface mTypeFace;

	public VerdanaTextView(Context context) {
		super(context);
		// Each instance builds its own Typeface from assets, and the asset must be present for
		// construction to succeed.
		mTypeFace = Typeface.createFromAsset(context.getAssets(), "Verdana.ttf");
		setTypeface(mTypeFace);
	}

	public VerdanaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTypeFace = Typeface.createFromAsset(context.getAssets(), "Verdana.ttf");
		setTypeface(mTypeFace);
	}

	public VerdanaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTypeFace = Typeface.createFromAsset(context.getAssets(), "Verdana.ttf");
		setTypeface(mTypeFace);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
