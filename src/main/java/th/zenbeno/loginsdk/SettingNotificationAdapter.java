/*
 * Shows notification sounds as rows, each with a name and a toggle, and keeps exactly one entry
 * selected after any tap. Tapping a row marks only that entry's bStatus true, plays its sound
 * through one shared MediaPlayer and redraws the list. Tapping the toggle changes the selection
 * without playing anything. The flags live in the NotificationSoundInfo objects passed in, so the
 * caller's list holds the same objects and sees each change.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class SettingNotificationAdapter extends BaseAdapter {
	
	String TAG = getClass().getSimpleName();
    Context context;
    
    ImageLoader imageLoader;
    private ArrayList<NotificationSoundInfo> listNotification = new ArrayList<NotificationSoundInfo>();
    private LayoutInflater mInflater;
    
    /**
     * One player serves every row's click listener, so each tap reuses it instead of creating a
     * new player.
     */
    MediaPlayer mediaPlayer;
    /**
     * Loaded once from the app assets here and applied to each row name in getView.
     */
    Typeface typeFaceFont;
    
    public SettingNotificationAdapter(Context context, Activity activity, ArrayList<NotificationSoundInfo> listNotification) {
        this.context = context;
        this.imageLoader = new ImageLoader(context, activity);
        this.listNotification = listNotification;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mediaPlayer = new MediaPlayer();
        this.typeFaceFont = Typeface.createFromAsset(activity.getAssets(),
                "fonts/RSU_light.ttf");
    }
    
    /**
     * Holds a row's views and is stored as the row's tag, so a recycled convertView skips the
     * findViewById lookups.
     */
    public class ViewHolder {
        TextView mTvNotiName;
        ToggleButton mTgCheck;
    }
    
	@Override
	public int getCount() {
		return this.listNotification.size();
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
		// A fresh holder is made on each call, but on the recycled path the tag replaces it, so
		// only the inflate path fills this one.
		ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_item_setting_notification, null);
            viewHolder.mTvNotiName = (TextView) convertView.findViewById(R.id.mTvNotiName);
            viewHolder.mTgCheck = (ToggleButton) convertView.findViewById(R.id.mTgCheck);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.mTvNotiName.setTypeface(this.typeFaceFont);
        viewHolder.mTvNotiName.setText(listNotification.get(position).strNotiName);
        
        // Both branches set the toggle because a recycled row still shows the checked state of the
        // item it displayed before.
        if (this.listNotification.get(position).bStatus)
        	viewHolder.mTgCheck.setChecked(true);
        else
        	viewHolder.mTgCheck.setChecked(false);
        
        // The listener is set again on every bind so it captures the current position; otherwise a
        // recycled row would act on its old item.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Makes the selection exclusive: with three entries and a tap on position 1,
            	// entries 0 and 2 become false and entry 1 becomes true.
            	for (int i = 0; i < listNotification.size(); i++) {
            		if (i == position)
            			listNotification.get(i).bStatus = true;
            		else
            			listNotification.get(i).bStatus = false;
            	}
            	try {
            		// the player must be back in the idle state before a new data source is set
            		mediaPlayer.reset();
        			mediaPlayer.setDataSource(context,
                            Uri.parse(listNotification.get(position).strNotiUri + "/" + listNotification.get(position).strNotiId));
                    
                    // A failure here or in setDataSource goes to the catch, so the sound is
                    // skipped but the selection change and the redraw below still happen.
                    mediaPlayer.prepare();
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Redraws every row so each toggle matches the new exclusive selection.
                notifyDataSetChanged();
            }
        });
        
        // The toggle handles its own taps, so the row listener never sees them; the same exclusive
        // selection is repeated here, without sound.
        viewHolder.mTgCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	for (int i = 0; i < listNotification.size(); i++) {
            		if (i == position)
            			listNotification.get(i).bStatus = true;
            		else
            			listNotification.get(i).bStatus = false;
            	}
                notifyDataSetChanged();
            }
        });
        
		return convertView;
	}

}
