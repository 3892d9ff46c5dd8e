/*
 * Binds a list of FriendInfo rows to a friend-picker list, showing each friend's name, picture and
 * check state. Each new row is inflated from a tablet or phone layout, chosen by
 * ConstsInvite.isTablet. Tapping an active row flips its bCheck flag and passes the change to
 * InviteFriendSDK, both as a check update and as an add or remove on its selection list. New
 * selections are only allowed while that list holds fewer than 8 entries. The adapter keeps the
 * caller's list by reference, so later changes to it show up on the next redraw.
 */
package th.zenbeno.invitefb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import th.zenbeno.loginsdk.R;

public class FriendAdapter extends BaseAdapter {
	String TAG = getClass().getSimpleName();
	Context context;
	Typeface typeFaceFont;
	/**
	 * This starts as an empty list, but the constructor replaces it with the caller's list without
	 * copying it.
	 */
	private ArrayList<FriendInfo> listData = new ArrayList<FriendInfo>();
	private LayoutInflater mInflater;
	ImageLoader imageLoader;
	private int mLastPosition;
	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		ImageView mIvImage, mIvCheck;
		FrameLayout mFlGiftbox;
		View mVChecked;
		TextView mTvName;
	}

	public FriendAdapter(Context context, ArrayList<FriendInfo> listData) {
		this.context = context;
		imageLoader=new ImageLoader(context);
		// clearCache runs every time an adapter is built, before any image is requested.
		imageLoader.clearCache();
		this.listData = listData;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The font is loaded once per adapter and then applied to every new row's name.
		typeFaceFont = Typeface.createFromAsset(context.getAssets(), "fonts/RSU_light.ttf");
  
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		
		// Only newly inflated rows look up their child views and store the holder as the tag. A
		// recycled row reads its holder back from the tag, which replaces the one created just
		// above.
		if (convertView == null) {
			if(ConstsInvite.isTablet(context)) {
				convertView = mInflater.inflate(R.layout.layout_item_friend_tab_let, null);
			}else {
				convertView = mInflater.inflate(R.layout.layout_item_friend, null);
			}
			
			viewHolder.mFlGiftbox = (FrameLayout) convertView
					.findViewById(R.id.mRlGiftbox);
			viewHolder.mIvImage = (ImageView) convertView.findViewById(R.id.mIvImage);
			viewHolder.mIvCheck = (ImageView) convertView.findViewById(R.id.mIvCheck);
			
			viewHolder.mTvName = (TextView) convertView.findViewById(R.id.mTvName);
			viewHolder.mVChecked = convertView.findViewById(R.id.mVChecked);

			viewHolder.mTvName.setTypeface(typeFaceFont);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The same row may show a different friend after recycling, so the picture, name and check
		// state are set again on every call.
		imageLoader.DisplayImage(listData.get(position).strFriendImageUrl, viewHolder.mIvImage);
		
		viewHolder.mTvName.setText(listData.get(position).strFriendName);
		
		// An inactive friend always shows the disabled icon and the mVChecked overlay, whatever
		// its bCheck value. An active friend shows the check icon only when bCheck is true.
		if(listData.get(position).bActive) {
			if(listData.get(position).bCheck) {
				viewHolder.mIvCheck.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mIvCheck.setVisibility(View.GONE);
			}
			viewHolder.mIvCheck.setBackgroundResource(R.drawable.img_check_invite);
			viewHolder.mVChecked.setVisibility(View.GONE);
		} else {
			viewHolder.mIvCheck.setVisibility(View.VISIBLE);
			viewHolder.mIvCheck.setBackgroundResource(R.drawable.img_check_disable);
			viewHolder.mVChecked.setVisibility(View.VISIBLE);
		}
		
		// The listener is replaced on each bind, and position is final, so a tap acts on the
		// friend the row currently shows.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Taps on inactive rows change nothing and do not redraw the list.
				if(listData.get(position).bActive) {
					if(listData.get(position).bCheck) {
						listData.get(position).bCheck = false;
						// The adapter item, the SDK check update and the SDK selection list are
						// changed together so all three agree.
						InviteFriendSDK.updateFriendCheck(listData.get(position).strFriendId, false);
						InviteFriendSDK.removeFriendSelect(listData.get(position).strFriendId);
					} else {
						// With 8 friends already selected, a tap on an unchecked row leaves it
						// unchecked, but the list still redraws at the end.
						if(InviteFriendSDK.listCheckSelectFriend.size() < 8) {
							listData.get(position).bCheck = true;
							InviteFriendSDK.updateFriendCheck(listData.get(position).strFriendId, true);
							InviteFriendSDK.addFriendSelect(listData.get(position).strFriendId);
						}
					}
					// Redrawing rebuilds the visible rows from the updated bCheck flags.
					notifyDataSetChanged();
				}
			}
			
		});

		return convertView;
	}

	/**
	 * get image from facebook
	 */

	private String getImageUrl(String strUrl) {

		// Only the last "/"-separated segment of the input is kept, so "a/b/pic.jpg" gives
		// "pic.jpg", which is then appended to a fixed base string.
		String[] strUrlArray = strUrl.split("/");

		return "https://fbcdn-profile-a.akamaihd.net/hprofile-ak-xpf1/"
				+ strUrlArray[strUrlArray.length - 1];

	}

}
