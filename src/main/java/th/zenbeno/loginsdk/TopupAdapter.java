/*
 * Shows top-up options as rows, each with an icon, a name and a toggle, and keeps exactly one
 * entry's bCheck true after a tap on a row or its toggle. The layout and view ids are resolved by
 * name at run time. The Thaiplay layout is chosen when Consts.THEME equals THEME_THAIPLAY. Icons
 * come through ImageLoader from each item's image URL.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class TopupAdapter extends BaseAdapter {
	
	String TAG = getClass().getSimpleName();
    Context context;
    
    /**
     * Loads each row's icon from strTopupImage during getView.
     */
    ImageLoader imageLoader;
    private ArrayList<TopupInfo> listTopup = new ArrayList<TopupInfo>();
    private LayoutInflater mInflater;
    
    Typeface typeFaceFont;
    
    public TopupAdapter(Context context, Activity activity, ArrayList<TopupInfo> listTopup) {
        this.context = context;
        this.imageLoader = new ImageLoader(context, activity);
        this.listTopup = listTopup;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.typeFaceFont = Typeface.createFromAsset(activity.getAssets(),
                "fonts/RSU_light.ttf");
    }
    
    /**
     * Holds a row's views and is stored as its tag, so a recycled row skips the lookups.
     */
    public class ViewHolder {
        ImageView mIvAppIcon;
        TextView mTvTopupName;
        ToggleButton mTgStatus;
    }
    
	@Override
	public int getCount() {
		return this.listTopup.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
        	// The theme is checked only when a row is inflated. Both layouts must contain views
        	// named mIvLogo, mTvTopupName and mTgStatus, because the lookups below use those
        	// names.
        	if (Consts.THEME.equals(Consts.THEME_THAIPLAY))
        		convertView = mInflater.inflate(
                		Consts.getResId(context, "layout_item_topup_thaiplay", "layout"), null);
        	else 
        		convertView = mInflater.inflate(
                		Consts.getResId(context, "layout_item_topup", "layout"), null);
        		
            viewHolder.mIvAppIcon = (ImageView) convertView.findViewById(
            		Consts.getResId(context, "mIvLogo", "id")); 
            viewHolder.mTvTopupName = (TextView) convertView.findViewById(
            		Consts.getResId(context, "mTvTopupName", "id")); 
            viewHolder.mTgStatus = (ToggleButton) convertView.findViewById(
            		Consts.getResId(context, "mTgStatus", "id")); 
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.mTvTopupName.setTypeface(this.typeFaceFont);
        // Runs on every bind so a recycled row's ImageView is pointed at the current item's image.
        this.imageLoader.DisplayImage(listTopup.get(position).strTopupImage, viewHolder.mIvAppIcon);
        viewHolder.mTvTopupName.setText(listTopup.get(position).strTopupName);
        
        // Both branches set the toggle because a recycled row keeps its previous checked state.
        if (this.listTopup.get(position).bCheck)
        	viewHolder.mTgStatus.setChecked(true);
        else
        	viewHolder.mTgStatus.setChecked(false);
        
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// A tap on position 2 of four entries leaves only entry 2 true, and the redraw
            	// updates every toggle.
            	for (int i = 0; i < listTopup.size(); i++) {
            		if (i == position)
            			listTopup.get(i).bCheck = true;
            		else
            			listTopup.get(i).bCheck = false;
            	}
                notifyDataSetChanged();
            }
        });
        
        // The toggle handles its own taps, so the same exclusive selection is repeated here.
        viewHolder.mTgStatus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	for (int i = 0; i < listTopup.size(); i++) {
            		if (i == position)
            			listTopup.get(i).bCheck = true;
            		else
            			listTopup.get(i).bCheck = false;
            	}
                notifyDataSetChanged();
            }
        });
        
		return convertView;
	}

}
