package com.quarelio.android.dbase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarelio.android.dbase.R;

public class DisclaimerView extends LinearLayout {

    private TextView disclaimerTitleTextView, disclaimerTextView, disclaimerByTextView, disclaimerCopyrightTextView;
    private ImageView disclaimerLogo;
    /**
     * Both defaults are used as pixel sizes, because setTextSize is called with COMPLEX_UNIT_PX,
     * so 18 means 18 px rather than 18 sp.
     */
    private final static float DEFAULT_TEXT_SIZE = 18;
    private final static float DEFAULT_TITLE_TEXT_SIZE = 21;
	
	public DisclaimerView (Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Must run before any styling below, since the text view fields stay null until createView
        // assigns them.
        createView(context);
        
        // The TypedArray is released by the recycle call at the end of this constructor, after
        // every attribute has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GemoroCustomStyle, 0, 0);

        // getDimension returns the attribute already converted to pixels, which is why the size is
        // set in pixel units; for example, 12sp on a screen with font scale 2.0 arrives as 24.
        float titleTextSize = a.getDimension(R.styleable.GemoroCustomStyle_titletextsize, DEFAULT_TITLE_TEXT_SIZE);
        disclaimerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        
        float textSize = a.getDimension(R.styleable.GemoroCustomStyle_textsize, DEFAULT_TEXT_SIZE);
        disclaimerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        disclaimerByTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        disclaimerCopyrightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        
        int textColor = a.getColor(R.styleable.GemoroCustomStyle_textcolor, Color.BLACK);
        // The title is hidden only when the attribute is explicitly false; it still receives the
        // colour below, so showing it later keeps the styling.
        boolean showTitle = a.getBoolean(R.styleable.GemoroCustomStyle_showTitle, true);
        if (!showTitle) disclaimerTitleTextView.setVisibility(View.GONE);
        disclaimerTitleTextView.setTextColor(textColor);
        disclaimerTextView.setTextColor(textColor);
        disclaimerByTextView.setTextColor(textColor);
        disclaimerCopyrightTextView.setTextColor(textColor);
        
        // Matching ignores case and accepts only normal, bold or italic; any other value, or no
        // value, leaves the layout's typeface untouched.
        String titleTextStyle = a.getString(R.styleable.GemoroCustomStyle_titletextstyle);
        if(titleTextStyle != null){
        	if (titleTextStyle.equalsIgnoreCase("normal")){
        		// A null typeface with a style makes TextView use the default font family in that
        		// style.
        		disclaimerTitleTextView.setTypeface(null, Typeface.NORMAL);
        	}
        	else if (titleTextStyle.equalsIgnoreCase("bold")){
        		disclaimerTitleTextView.setTypeface(null, Typeface.BOLD);
        	}
        	else if (titleTextStyle.equalsIgnoreCase("italic")){
        		disclaimerTitleTextView.setTypeface(null, Typeface.ITALIC);
        	}
        }
        
        String textStyle = a.getString(R.styleable.GemoroCustomStyle_textstyle);
        if(textStyle != null){
        	if (textStyle.equalsIgnoreCase("normal")){
        		disclaimerTextView.setTypeface(null, Typeface.NORMAL);
        		disclaimerByTextView.setTypeface(null, Typeface.NORMAL);
        		disclaimerCopyrightTextView.setTypeface(null, Typeface.NORMAL);
        	}
        	else if (textStyle.equalsIgnoreCase("bold")){
        		disclaimerTextView.setTypeface(null, Typeface.BOLD);
        		disclaimerByTextView.setTypeface(null, Typeface.BOLD);
        		disclaimerCopyrightTextView.setTypeface(null, Typeface.BOLD);
        	}
        	else if (textStyle.equalsIgnoreCase("italic")){
        		disclaimerTextView.setTypeface(null, Typeface.ITALIC);
        		disclaimerByTextView.setTypeface(null, Typeface.ITALIC);
        		disclaimerCopyrightTextView.setTypeface(null, Typeface.ITALIC);
        	}
        }
        
        // Without the attribute, the body shows R.string.disclaimer.
        int disclaimerTextResId = a.getResourceId(R.styleable.GemoroCustomStyle_disclaimertext, R.string.disclaimer);
        disclaimerTextView.setText(disclaimerTextResId);
        
        // Without the attribute, the background is transparent, so the parent shows through.
        int disclaimerBackgroundId = a.getResourceId(R.styleable.GemoroCustomStyle_disclaimerbackground, android.R.color.transparent);
        setBackgroundResource(disclaimerBackgroundId);
        a.recycle();
    }
	
	public DisclaimerView (Context context) {
        super(context);
        createView(context);
    }
	
	private void createView(Context context){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If the service returns null, nothing is inflated and each lookup below yields null.
		if (inflater != null)
			inflater.inflate(R.layout.disclaimer_view, this);
        
		disclaimerTitleTextView = (TextView)findViewById(R.id.disclaimerTitleTextView);
		disclaimerTextView = (TextView)findViewById(R.id.disclaimerTextView);
		disclaimerByTextView = (TextView)findViewById(R.id.disclaimerByTextView);
		disclaimerCopyrightTextView = (TextView)findViewById(R.id.disclaimerCopyrightTextView);
		disclaimerLogo = (ImageView)findViewById(R.id.disclaimerCopyrightImageView);
	}
	
    public void setText(int resId){
		disclaimerTextView.setText(resId);
	}

    /**
     * The string is parsed as HTML, so "<b>Note</b>" shows the word Note in bold.
     */
    public void setText(String s){
		disclaimerTextView.setText(Html.fromHtml(s));
	}
	
	/**
	 * Passing false changes nothing, so it does not restore views hidden by an earlier call with
	 * true.
	 */
	public void onlyText(boolean flag){
		if (flag){
			disclaimerByTextView.setVisibility(GONE);
			disclaimerCopyrightTextView.setVisibility(GONE);
			disclaimerLogo.setVisibility(GONE);
		}
	}
}
