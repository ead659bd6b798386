/*
 * Shows the home tag channels as a grid and opens a film library screen for the chosen tag. The
 * grid gets its adapter lazily, the first time onPageChanged reports this fragment's own page
 * index, so setPageIndex must run before any page change arrives. The hosting activity must act as
 * the page listener dispatcher; the fragment registers in onActivityCreated and unregisters in
 * onDetach. Focus and selection listeners repaint each cell's background ImageView, which getView
 * stores on the cell under the fragment_more_item_bg key, so only the current cell is highlighted.
 */
package com.eltevel.tv.main;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.ui.activity.FilmLibraryActivity;
import com.eltevel.vo.HomeFirstTags;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.focuslayer.FocusUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreOfHomePageFragment extends Fragment implements PagerHelper.PagerSelectListener{
	private static final String TAG = MoreOfHomePageFragment.class.getSimpleName();
	
	private View view;
	private GridView gridview;
	private MyAdapter adapter;
	/**
	 * Holds the shared home tag list itself, not a copy. The adapter and the click handler both
	 * index it by grid position, so the two must stay the same list.
	 */
	private ArrayList<HomeFirstTags.TagItem> mChannel;
	/**
	 * Page number of this fragment, given by setPageIndex and compared against each index passed
	 * to onPageChanged.
	 */
	private int index;
	private boolean isActive = false;
	/**
	 * Mirrors whether the grid holds focus. The grid focus listener sets it, and onItemSelected
	 * only repaints while it is true.
	 */
	private boolean mHasFocus = false;
	private void setFocus(boolean flag){
		mHasFocus =flag;
	}
	
	private PagerHelper.PageListenerDispatcher dispatcher;
	
	public MoreOfHomePageFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mChannel = Youku.mHomeTags.itemTags;
		view = inflater.inflate(R.layout.fragment_more, container, false);
		view.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);
		
		gridview = (GridView) view.findViewById(R.id.fragment_more_gridview);
		setListener();

		return view;
	}
	
	
	public void setListener() {
		// Hands focus on the root view to the grid, so D-pad navigation into the fragment lands on
		// a cell.
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					gridview.requestFocus();
				}
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.d(TAG, "OnItemClickListener--click & go into "+ mChannel.get(position).name);
				// The stat report sits in its own try block so that a failure there cannot stop
				// the launch below.
				try {
					HashMap<String, String> purchase = new HashMap<String, String>();
					purchase.put("desc", "进入全部视频：" + mChannel.get(position).name);
					YoukuTVBaseApplication.umengStat(getActivity(), "HOME_OPT", purchase);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Passes -1 as the row id and null filter tags and sort, which opens the library
				// unfiltered for this tag.
				launchFilmLibrary(
						getActivity(), 
						mChannel.get(position).id, 
						mChannel.get(position).type, 
						-1, 
						mChannel.get(position).name, null, null);
			}
		});
		
		gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The child at index i shows adapter position getFirstVisiblePosition() + i. For
				// example, with first visible 8, child 2 is position 10. Only that child gets the
				// highlight, focus and the saved focus; the other children are cleared.
				ViewGroup vGroup = (ViewGroup)view;
				if(vGroup!=null){
					int count = gridview.getChildCount();
					if(mHasFocus){
						for (int i = 0; i < count; i++) {
							View view2 = gridview.getChildAt(i);
							if(view2!=null){
								// The background ImageView that getView stored under this key. A
								// cell built by another path would have no such tag.
								ImageView iVew = (ImageView) view2.getTag(R.id.fragment_more_item_bg);
								if(position == gridview.getFirstVisiblePosition() + i){
									Logger.d(TAG, "itemSelected---true---position---"+i);
									iVew.setBackgroundResource(R.drawable.background_more_item);
									view2.requestFocus();
									FocusUtil.saveFocus(view2);
								}else{
									Logger.d(TAG, "itemSelected---false---position---"+i);
									iVew.setBackgroundResource(R.color.transparent);
								}
							}
						}
					}
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		// Gaining focus paints every visible cell highlighted, and losing it clears them all. The
		// flag is recorded last so onItemSelected sees the new state.
		gridview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ViewGroup vGroup = (ViewGroup)v;
				if(vGroup!=null){
					int count = vGroup.getChildCount();
					for (int i = 0; i < count; i++) {
						View view = vGroup.getChildAt(i);
						if(view!=null){
							ImageView iVew = (ImageView) view.getTag(R.id.fragment_more_item_bg);
							
							if(hasFocus){
								Logger.d(TAG, "focusChange===true===position==="+i);
								iVew.setBackgroundResource(R.drawable.background_more_item);
							}else{
								Logger.d(TAG, "focusChange===false===position==="+i);
								iVew.setBackgroundResource(R.color.transparent);
							}
						}
					}
					setFocus(hasFocus);
				}
			}
		});
	}
	
	/**
	 * Highlights only child 0, the first visible cell. It runs from getView when the last item is
	 * bound.
	 */
	private void setTheFirstItemFocus(){
		ViewGroup vGroup = gridview;
		if(vGroup!=null){
			int count = vGroup.getChildCount();
			View view = vGroup.getChildAt(0);
			if(view!=null){
				ImageView iVew = (ImageView) view.getTag(R.id.fragment_more_item_bg);
				Logger.d(TAG, "focusChange===true===position===0");
				iVew.setBackgroundResource(R.drawable.background_more_item);
			}
		}
	}

	/**
	 * Caches the cell's subviews so recycled cells skip findViewById. It is stored as the view's
	 * default tag.
	 */
	static class ViewHolder {
		NetworkImageView image;
		TextView text;
		ImageView bg;
	}

	class MyAdapter extends BaseAdapter{

		private LayoutInflater in;
		private ArrayList<HomeFirstTags.TagItem> mTags;
		private Context mContext;
		
		public MyAdapter(Context context, ArrayList<HomeFirstTags.TagItem> tags){
			mContext = context;
			mTags = tags;
			in = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			// A null list gives an empty grid instead of an exception.
			return mTags==null? 0: mTags.size();
		}

		@Override
		public Object getItem(int position) {
			return mTags==null? null: mTags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// Inflated without a parent, so the item layout's root layout params are not
				// applied against the grid.
				convertView = in.inflate(R.layout.fragment_more_item, null);
				viewHolder = new ViewHolder();
					viewHolder.image = (NetworkImageView) convertView
							.findViewById(R.id.fragment_more_item_image);
					viewHolder.text = (TextView) convertView
							.findViewById(R.id.fragment_more_item_text);
					viewHolder.bg = (ImageView) convertView
							.findViewById(R.id.fragment_more_item_bg);
				// The default tag holds the holder, while the keyed tag set further down holds the
				// background view; the two tag slots do not overwrite each other.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.text.setText(mTags.get(position).name);
			// An empty image URL shows the local poster directly. Otherwise the same poster is the
			// placeholder while the network image loads.
			if (!TextUtils.isEmpty(mTags.get(position).image)) {
				viewHolder.image.setFadIn(false);
				viewHolder.image.setDefaultImageResId(R.drawable.poster_normal_all);
				viewHolder.image.setImageUrl(mTags.get(position).image);
			} else {
				viewHolder.image.setImageResource(R.drawable.poster_normal_all);
			}
			convertView.setTag(R.id.fragment_more_item_bg, viewHolder.bg);
			// Binding the last position highlights the first cell. This can happen more than once,
			// since getView runs again on every rebind.
			if(position == mTags.size()-1)
				setTheFirstItemFocus();
			return convertView;
		}
	}

	/**
	 * Packs the tag id, type, row id and name as extras for FilmLibraryActivity. Each filter tag
	 * string is parsed with Integer.valueOf, so ["3","7"] becomes [3,7], and a non-numeric entry
	 * throws NumberFormatException. Null tags leave filter_tags null.
	 */
	public void launchFilmLibrary(Context context, int tagid, int tagtype,
			int mySqlId,String tagname,ArrayList<String> tags, String sort) {
		Logger.i("filmlib_test", "launchFilmLibrary---first_tagid is:"+ tagid);
		Logger.i("filmlib_test", "launchFilmLibrary---tagtype is:"	+ tagtype);
		Logger.i("filmlib_test", "launchFilmLibrary----first_tag_name :"	+ tagname);
		Logger.i("filmlib_test", "launchFilmLibrary-----mySqlId is:"	+ mySqlId);
		Intent intent = new Intent(context, FilmLibraryActivity.class);
		intent.putExtra("tag_id", tagid);
		intent.putExtra("tag_type", tagtype);
		intent.putExtra("my_sqlid", mySqlId);
		intent.putExtra("tag_name", tagname);

		int[] filterid = null;
		if(tags != null){
			filterid = new int[tags.size()];
			for (int i = 0; i < tags.size(); i++) {
				filterid[i] = Integer.valueOf(tags.get(i));
			}
		}
		intent.putExtra("filter_tags", filterid);
		intent.putExtra("filter_sort", sort);

		Youku.startActivity(context, intent);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// A host activity that does not implement the dispatcher interface fails here with
		// ClassCastException.
		dispatcher = (PagerHelper.PageListenerDispatcher)getActivity();
		dispatcher.addPagerListener(this);
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDetach() {
		Logger.d("fragment", "onDetach "+index);
		// Unregisters so the dispatcher no longer calls into a detached fragment.
		dispatcher.removePagerListener(this);
		super.onDetach();
	}

	@Override
	public void onPageChanged(int index) {
		// isActive is recomputed on every page change. The adapter is created only the first time
		// this page becomes active.
		isActive = index == this.index;
		if (isActive && adapter==null) {
			adapter = new MyAdapter(getActivity(), mChannel);
			gridview.setAdapter(adapter);
			// On SDK above 18, when the root lacks focus, it clears grid focus and injects a left
			// D-pad key.
			if(!view.hasFocus() && Build.VERSION.SDK_INT>18){
				gridview.clearFocus();
				sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
			}
		}
	}
	private void sendKeyCode(final int keyCode) { 
		// Synchronous key injection through Instrumentation cannot run on the main thread, hence
		// the worker thread; failures are only logged.
		new Thread() {
			@Override
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(keyCode);
				} catch (Exception e) {
					Logger.e("Exception when sendPointerSync", e.toString());
				}
			}
		}.start();
	}
	@Override
	public void setPageIndex(int index) {
		this.index = index;
	}
	
	
	
	
}
