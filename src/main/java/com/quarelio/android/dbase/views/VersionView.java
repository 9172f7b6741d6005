/*
 * Shows the application's version name and version code in two text views inflated from the
 * version_view layout into this LinearLayout. createView fills the text from the package manager,
 * and the XML constructor then applies size, colour and typeface style from styled attributes. The
 * plain constructor shows the same text with the layout's own styling.
 */
package com.quarelio.android.dbase.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarelio.android.dbase.R;

public class VersionView extends LinearLayout {

    private TextView versionNameTextView, versionCodeTextView;
    /**
     * Applied as pixels because text sizes are set with COMPLEX_UNIT_PX.
     */
    private final static float DEFAULT_TEXT_SIZE = 18;
	
	public VersionView (Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Must precede the styling, since it assigns both text view fields.
        createView(context);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GemoroCustomStyle, 0, 0);
        
        // getDimension converts the attribute to pixels; one size applies to both lines.
        float textSize = a.getDimension(R.styleable.GemoroCustomStyle_versiontextsize, DEFAULT_TEXT_SIZE);
        versionNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        versionCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        
        int textColor = a.getColor(R.styleable.GemoroCustomStyle_versiontextcolor, Color.BLACK);
        versionNameTextView.setTextColor(textColor);
        versionCodeTextView.setTextColor(textColor);
        
        
        // Only normal, bold or italic (any case) are applied; any other value keeps the layout's
        // typeface.
        String textStyle = a.getString(R.styleable.GemoroCustomStyle_versiontextstyle);
        if(textStyle != null){
        	if (textStyle.equalsIgnoreCase("normal")){
        		versionNameTextView.setTypeface(null, Typeface.NORMAL);
        		versionCodeTextView.setTypeface(null, Typeface.NORMAL);
        	}
        	else if (textStyle.equalsIgnoreCase("bold")){
        		versionNameTextView.setTypeface(null, Typeface.BOLD);
        		versionCodeTextView.setTypeface(null, Typeface.BOLD);
        	}
        	else if (textStyle.equalsIgnoreCase("italic")){
        		versionNameTextView.setTypeface(null, Typeface.ITALIC);
        		versionCodeTextView.setTypeface(null, Typeface.ITALIC);
        	}
        }
        // Recycled after the last attribute read, so the TypedArray is not used after release.
        a.recycle();
    }
	
	public VersionView (Context context) {
        super(context);
        createView(context);
    }
	
	private void createView(Context context){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null)
			inflater.inflate(R.layout.version_view, this);
		
		versionNameTextView = (TextView)findViewById(R.id.versionNameTextView);
		versionCodeTextView = (TextView)findViewById(R.id.versionCodeTextView); 
		
		try {
			// Looks up this application's own package with no extra flags; the lookup is repeated
			// for the name on the next line.
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// Each line is a string resource, a space, then the value, e.g. a versionName of 1.2
			// yields the resource text followed by " 1.2".
			versionNameTextView.setText(getResources().getString(R.string.versionName) + " " + versionName);
			versionCodeTextView.setText(getResources().getString(R.string.versionCode) + " " + versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
