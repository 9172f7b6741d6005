/*
 * List adapter over the activities that can receive a share, showing for each row the owning app's
 * icon and label plus a checkbox. Whether the box starts checked is read from the ';'-joined
 * FEATURED_APPS preference each time a row is built. Changes made by the user go only to the
 * OnCheckBoxClicked callback, which in ShareDialog updates the preference and the featured icon
 * row; the adapter itself never writes the preference.
 */
package com.quarelio.android.dbase.social.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarelio.android.dbase.BaseKeys;
import com.quarelio.android.dbase.R;

import java.util.Arrays;
import java.util.List;

public class AvailableAppsAdapter extends ArrayAdapter<ResolveInfo> {
    
    /**
     * The same list handed to the superclass; getView reads the row's ResolveInfo from it by
     * position.
     */
    private List<ResolveInfo> items;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    private SharedPreferences sharedPref;
    private OnCheckBoxClicked onCheckBoxClicked;

    public AvailableAppsAdapter(Context context, int resource, int textViewResourceId, List<ResolveInfo> objects, PackageManager packageManager, OnCheckBoxClicked onCheckBoxClicked) {
            super(context, resource, textViewResourceId, objects);
            this.items = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.packageManager = packageManager;
            this.onCheckBoxClicked = onCheckBoxClicked;
            // The preference is read again in every getView, so rows built later reflect what the
            // callback has stored since.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        // A new row is inflated on every call, so no checked state or listener carries over from
        // an earlier row.
        View view = inflater.inflate(R.layout.social_share_list_row, null);
        
        final ResolveInfo info = items.get(position);
        
        Drawable appIconDrawable = null;
        String appName = "";
        
        try {
            // Label and icon come from the application that owns the activity, so two activities
            // of one app show the same label and icon.
            appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(info.activityInfo.packageName, 0));
            appIconDrawable = packageManager.getApplicationIcon(info.activityInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ImageView appIconImageView = (ImageView)view.findViewById(R.id.socialShareListRowIconImageView);
        // Each view is set only when the layout contains it and a value was actually loaded.
        if(appIconImageView != null && appIconDrawable != null) {
            appIconImageView.setImageDrawable(appIconDrawable);
        }
        TextView appNameTextView = (TextView)view.findViewById(R.id.socialShareListRowTitleTextView);
        if(appNameTextView != null && appName.length() > 0) {
            appNameTextView.setText(appName);
        }
        CheckBox checkBoxAdd = (CheckBox) view.findViewById(R.id.socialShareListRowCheckbox);
        
        String featuredApps = sharedPref.getString(BaseKeys.FEATURED_APPS, "");
        
        // Matches whole entries of the ';'-joined FEATURED_APPS string.
        if(Arrays.asList(featuredApps.split(";")).contains(info.activityInfo.packageName)) {
            checkBoxAdd.setChecked(true);
        } else {
            checkBoxAdd.setChecked(false);
        }
        // The listener is attached after setChecked, so applying the stored state does not itself
        // call addFeaturedApp or removeFeaturedApp.
        checkBoxAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    onCheckBoxClicked.removeFeaturedApp(info);
                } else {
                    onCheckBoxClicked.addFeaturedApp(info);
                }
            }
        });
        
        return view;
    }

    
    /**
     * Implemented by ShareDialog; receives the row's ResolveInfo whenever its checkbox changes.
     */
    public interface OnCheckBoxClicked {
        
        void removeFeaturedApp(ResolveInfo info);
        void addFeaturedApp(ResolveInfo info);
        
    }
    
}
