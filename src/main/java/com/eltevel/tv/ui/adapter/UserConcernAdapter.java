/*
 * Shows the user's subscribed channels as list rows, each row holding a header and lines of up to
 * four video tiles. When logged in, channels come from the server a page at a time; otherwise they
 * come from the local store in UserConcernService. Each new batch of channels is appended to rows,
 * and one POST then fetches videos for that batch, filling each row's datas by matching the
 * "id-type" keys of the reply. More pages load when focus reaches one of the last rows, or on
 * scroll for one device model, with isRequestingMoreChannels keeping one page request at a time.
 * The context must be an Activity, since views and dialogs are reached through casts.
 */
package com.eltevel.tv.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.support.v4.widget.AbsListView;
import com.eltevel.tv.support.v4.widget.ListView;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.tv.ui.activity.ConcernsDetailsActivity;
import com.eltevel.tv.ui.activity.DetailActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.eltevel.tv.util.Util;
import com.eltevel.tv.widget.MarqueeTextView;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Details;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.UserConcernChannelList;
import com.youku.lib.data.UserConcernVideos;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserConcernService;
import com.youku.lib.ui.TVBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConcernAdapter extends BaseAdapter{

	/**
	 * Channels shown, one list row each; the videos of a channel go into its Details.datas.
	 */
	private List<Details> rows;

	/**
	 * Tiles per inflated line; getLength and draw index a row's datas as line*COLUMNS+column.
	 */
	public static final int COLUMNS = 4;

	/**
	 * Channels asked for per page; a page shorter than this is treated as the last one.
	 */
	private int pageSize = 10;

	/**
	 * Page number last reported by the server, starting at 1; the next request asks for
	 * pageNumber+1.
	 */
	private int pageNumber;

	/**
	 * Server's channel count; paging goes on only while rows.size() < total, so nothing pages
	 * before the first reply sets it.
	 */
	private int total;

	private	Context context;

	private LinearLayout.LayoutParams lp;
	
	private View loading;
	
	/**
	 * Passed as the "row_index" extra to ConcernsDetailsActivity; it is not assigned in this
	 * class.
	 */
	public int row_index;
	
	private PlayHistoryService playHistoryService;
	
	private UserConcernService concernService;
	
	/**
	 * Set when a channel-page request starts and cleared in its callbacks, so no second page
	 * request begins while one is pending.
	 */
	private boolean isRequestingMoreChannels;
	
	private View empty;
	
	private ListView mListView;
	
	/**
	 * Makes the list take focus only once, when the first page's videos arrive.
	 */
	private boolean hasRequestedFocus=false;
	
	public static final String TAG = UserConcernAdapter.class.getSimpleName();

	private FocusHandler focusHandler=null;
	
	/**
	 * Sets a tile title's selected state from a runnable posted to the title, so the change runs
	 * after the focus event that triggered it.
	 */
	private class FocusHandler implements Runnable{
		TextView title;
		boolean hasFocus;
		
		public void reset(TextView v,boolean focus){
			title = v;
			hasFocus=focus;
		}
		@Override
		public void run() {
			if(hasFocus){
				Log.w(TAG, "title has focus:"+title.getText());
				title.setSelected(true);			
			}else{
				Log.w(TAG, "title lost focus:"+title.getText());
				title.setSelected(false);
			}
		}
		
	}
	
	/**
	 * Looks up the spinner and empty views in the hosting Activity, then starts loading: page 1
	 * from the server when logged in, else the local list with isFromClound false, so nothing is
	 * saved back.
	 */
	public UserConcernAdapter(Context context, ListView  listview) {
		
		this.context = context;
		this.mListView = listview;

		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight=1;
		rows = new ArrayList<Details>();
		
		pageNumber = 1;
		
		playHistoryService = new PlayHistoryService(context);
		concernService = new UserConcernService(context);
		loading = ((Activity)context).findViewById(R.id.loadingCircle_userConcern);
		empty = ((Activity)context).findViewById(R.id.empty_text);
		if(Youku.isLogined){
			loadNextPage(pageNumber,0);
		}else{
			addChannels(concernService.getUserConcernsLocal(),false);
		}
		hasRequestedFocus=false;
		// On this one model paging also follows scrolling: reaching the end of the list asks for
		// the next page if more channels remain.
		if(Build.MODEL.equals("Philips Tudou PAD")){
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	            }
	            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	                if(firstVisibleItem+visibleItemCount>=totalItemCount)
	                {
	                	Logger.d(TAG,"loading next page of concerns");
	                	if(!isRequestingMoreChannels && rows.size() < total){
	            			loadNextPage(pageNumber+1,0);
	            		}
	                }
	            }
			});
		}
	}

	/**
	 * The first page shows the spinner over an opaque background; later pages keep it transparent
	 * so loaded rows stay visible.
	 */
	public void loading(boolean transparentBg) {
		if(transparentBg){
			loading.setBackgroundResource(0);
		}else{
			loading.setBackgroundResource(R.drawable.bg_tudou);
		}
		loading.setVisibility(View.VISIBLE);
	}

	public void loadingFinish() {
		loading.setVisibility(View.INVISIBLE);
	}
	
	public void showEmpty(){
		empty.setVisibility(View.VISIBLE);
	}
	
	public void hideEmpty(){
		empty.setVisibility(View.INVISIBLE);
	}

	/**
	 * Does nothing while a page request is pending; the pageNumber parameter hides the field, and
	 * updateTime goes unchanged into the request URL.
	 */
	private void loadNextPage(int pageNumber,long updateTime) {
		if(!isRequestingMoreChannels){
			isRequestingMoreChannels=true;
			loading(pageNumber==1?false:true);
			excuteGetUserConcernChannels(pageNumber,pageSize,updateTime);
		}
	}
	
	/**
	 * Appends a channel's videos to its row, or removes the row from rows when the reply holds no
	 * videos, so it disappears at the next notifyDataSetChanged. On page 1 the first call also
	 * posts a focus request to the list, so it runs after the pending layout pass.
	 */
	private void addConcerns(Details row,List<UserConcernVideos.Result.ConcernVideo> concerns,Iterator iter){
		if(row.datas == null)
			row.datas = new ArrayList<UserConcernVideos.Result.ConcernVideo>();
		if(concerns!=null && concerns.size()>0){
			row.datas.addAll(concerns);
		}else{
			rows.remove(row);
		}
		if(pageNumber==1 && !hasRequestedFocus ){
			hasRequestedFocus=true;
			((Activity)context).findViewById(R.id.user_concern_list).post(new Runnable(){
				@Override
				public void run() {
					((Activity)context).findViewById(R.id.user_concern_list).requestFocus();
				}
				
			});
		}
	}

	/**
	 * Per-channel entry of the POST body: channel id, type, and the video page pg with page size
	 * pz.
	 */
	private class Details4Json{
		public int id;
		public int pg;
		public int pz;
		public int type;
	}

	/**
	 * Builds a JSON array with one Details4Json object per channel, in the order of rowsparam.
	 */
	private String makePostParam(List<Details> rowsparam){
		List<Details4Json> djs = new ArrayList<Details4Json>();
		for(Details r:rowsparam){
			Details4Json dj = new Details4Json();
			dj.id = r.id;
			dj.type = r.type;
			dj.pg = r.pg;
			dj.pz = r.pz;
			djs.add(dj);
		}
		
		return JSON.toJSONString(djs);
	}
	
	/**
	 * Every new channel starts at video page 1 with page size 4, which fills one line of COLUMNS
	 * tiles.
	 */
	private void initDetail(Details d){
		d.pg = 1;
		d.pz = 4;	
	}

	// Drops channels that repeat the previous entry's id and type
	private List<Details> filterNoVideoChannel(List<Details> channels){
		List<Details> ret = new ArrayList<Details>();
		// A null or empty list gives an empty result, and only neighbouring repeats are dropped:
		// A, A, B, A gives A, B, A.
		if(channels!=null  && channels.size()>0){
			for(int i=0;i<channels.size();i++){
				Details d = channels.get(i);
				if(i>0){
					Details last = channels.get(i-1);
					if(last.id!=d.id || last.type != d.type)
						ret.add(d);
				}else{
					ret.add(d);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Appends the filtered channels, updates the empty view, then asks for videos of this batch
	 * only, so rows loaded earlier keep their videos. Channels from the server are stamped with
	 * the user name and saved locally first.
	 */
	public void addChannels(List<Details> channels,boolean isFromClound)
	{
		List<Details> list = filterNoVideoChannel(channels);
		if(!Util.isEmpty(list))
		{
			for(Details c : list)
			{
				initDetail(c);
				rows.add(c);
			}

			if(concernService != null && isFromClound){
				for(Details d:list){
					d.accountLocally = Youku.userName;
				}
				concernService.addToMyConcernsLocal(list);
			}

			if(rows!=null && rows.size()>0){
				hideEmpty();
			}else{
				showEmpty();
			}
			notifyDataSetChanged();
			excuteGetConcernVideos(list);
		}else{
			if(Youku.isLogined)
			{
				// The field still holds the previous page here, because the caller updates
				// pageNumber only after this method returns.
				if(pageNumber == 1){
					if(rows!=null && rows.size()>0){
						hideEmpty();
					}else{
						showEmpty();
					}
				}
			}
			else
			{
				if(rows!=null && rows.size()>0){
					hideEmpty();
				}else{
					showEmpty();
				}
				// Only the logged-out path hides the spinner here; when logged in, the page
				// request callback has already done it.
				loadingFinish();
			}
		}
	}

	/**
	 * Linear search by id and type; returns null for a channel that was never added or was removed
	 * for having no videos.
	 */
	private Details findRow(int id,int type){
		for(Details d:rows){
			if(d.id==id && d.type==type)
				return d;
		}
		return null;
	}

	/**
	 * POSTs the batch; the reply's "results" object maps keys of the form "id-type" to a JSON
	 * string of that channel's videos.
	 */
	private void excuteGetConcernVideos(List<Details> rows)
	{	
		HttpRequestManager httpRequestTask = new HttpRequestManager(); // 向服务器请求数据	
		httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
		HttpIntent httpIntent = new HttpIntent(URLContainer.getUserConcernVideosList(), "POST", true);
		httpIntent.putExtra("post_param", makePostParam(rows));
		httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				Log.e(TAG, "concern = " + httpRequestManager.getDataString());
				JSONObject total;
				try {
					total = new JSONObject(httpRequestManager.getDataString());
					// A status other than "success" is ignored, and JSON errors are only logged,
					// so the rows keep no videos.
					if(total != null && total.getString("status").equals("success"))
					{
						JSONObject jmap = total.getJSONObject("results");
						Iterator<String> iter = jmap.keys();
						String value = "";
						while (iter.hasNext())
						{
							String key = iter.next();
							value = jmap.getString(key);
							// An empty value leaves that channel's row as it is.
							if (TextUtils.isEmpty(value))
								continue;
							UserConcernVideos videos = com.alibaba.fastjson.JSON.parseObject(value,
									UserConcernVideos.class);
							// A key such as "12-2" gives id 12 and type 2.
							String[] ids = key.split("-");
							Details row = findRow(Integer.parseInt(ids[0]),Integer.parseInt(ids[1]));
							if(row != null){
								// The server's paging values replace the defaults set by
								// initDetail.
								row.pg = videos.result.pageNumber;
								row.pz = videos.result.pageSize;
								row.total = videos.result.totalNumberOfElements;
								addConcerns(row,videos.result.data,iter);
							}
						}
						// Refreshes once after all keys, not once per channel.
						notifyDataSetChanged();
					}
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				} 
			}

			@Override
			public void onFailed(String failReason) 
			{
				Logger.d(TAG, failReason);
			}
		});
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int row) {
		return rows.get(row);
	}

	/**
	 * col is a flat index into the row's datas, not a column within one line.
	 */
	public UserConcernVideos.Result.ConcernVideo getItem(int row,int col) {
		Details d = rows.get(row);
		return d.datas.get(col);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; draw removes and rebuilds its video lines each time.
		View view = convertView;
		if (convertView == null) {	
			view = View.inflate(context, R.layout.item_concern_container, null);
		}
		Details row = (Details) getItem(position);

		Log.d(TAG,"position:"+position);
		return draw(position,view,row);
	}

	/**
	 * Lines needed for a row, rounded up and never below 1: 5 videos give 5/4 + 1 = 2 lines, 0
	 * videos give 1.
	 */
	public int getLength(Details d) {
		int retRow = 0;
		if(d!=null && d.datas!=null)
			retRow = d.datas.size()/COLUMNS + (d.datas.size()%COLUMNS!=0?1:0); 
		return Math.max(retRow, 1);
	}

	/**
	 * Fills the row header, rebuilds the tile lines and sets click and focus listeners; the
	 * position captured here drives the paging check on focus.
	 */
	public View draw(final int position,View convertView, Details row){
		ViewGroup vg = (ViewGroup)convertView;
		TextView title_title  = (TextView) vg.findViewById(R.id.title_title);
		NetworkImageView title_img = (NetworkImageView) vg.findViewById(R.id.title_img);
		title_title.setText(row.title);
		View topTimeline = vg.findViewById(R.id.timeline_top);
		// The first row hides its top timeline segment.
		topTimeline.setVisibility(position==0?View.GONE:View.VISIBLE);
		if(!TextUtils.isEmpty(row.smallPic)){
			title_img.setFadIn(false);
			title_img.setDefaultImageResId(R.drawable.logo_rect);
			title_img.setImageUrl(row.smallPic, title_img.getWidth(), title_img.getHeight());
		}else{
			title_img.setImageResource(R.drawable.logo_rect);
		}
		ViewGroup concernContainer  = (ViewGroup) vg.findViewById(R.id.concerns_container);
		// Needed because a recycled view still holds the tile lines of the row it showed before.
		concernContainer.removeAllViews();
		int rowCount = getLength(row);
		final int  userId = row.id;
		final int type = row.type;

		View titleimg_container = vg.findViewById(R.id.titleimg_container);
		// The header is tagged with its row so the focus listener can read the row's updateTime.
		titleimg_container.setTag(R.id.concerns_item_row, row);
		titleimg_container.setOnClickListener(new View.OnClickListener()	 {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// Type 1 opens DetailActivity with the channel id as "showid"; type 2 opens
				// ConcernsDetailsActivity with row_index, userId and type; other types do nothing.
				if(type == 1){
					try {
						HashMap<String,String> purchase = new HashMap<String,String>();
						purchase.put("opt","订阅-进入详情页");
						YoukuTVBaseApplication.umengStat(context, "USERCENTER_OPT", purchase);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent detailIn = new Intent(context, DetailActivity.class);
					Bundle b = new Bundle();
					detailIn.putExtra("showid", String.valueOf(userId));
					
					context.startActivity(detailIn);
				}else if(type==2){
					try {
						HashMap<String,String> purchase = new HashMap<String,String>();
						purchase.put("opt","订阅-进入自频道");
						YoukuTVBaseApplication.umengStat(context, "USERCENTER_OPT", purchase);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent detailIn = new Intent(context, ConcernsDetailsActivity.class);
					Bundle b = new Bundle();
					b.putInt("row_index", row_index);
					b.putInt("userId", userId);
					b.putInt("type", type);
					detailIn.putExtras(b);
					
					context.startActivity(detailIn);
				}
			}
		});

		for(int i=0;i<rowCount;i++){
			LinearLayout  container  = (LinearLayout) View.inflate(context,R.layout.item_concern_list, null);  
			concernContainer.addView(container);
			for(int j=0;j<COLUMNS;j++){
				ViewGroup videoView = (ViewGroup) container.getChildAt(j);
				if(row.datas!=null && i*COLUMNS+j < row.datas.size() && row.datas.get(i*COLUMNS+j) != null){
					ImageView img = (ImageView) videoView.findViewById(R.id.playtime_img);
					img.setVisibility(View.VISIBLE);
					videoView.setVisibility(View.VISIBLE);
					final MarqueeTextView title = (MarqueeTextView) videoView.findViewById(R.id.title);
					// Clears any focus listener left on a recycled title.
					title.setOnFocusChangeListener(null);
					final NetworkImageView thumb = (NetworkImageView) videoView.findViewById(R.id.thumb);
					TextView totalTime = (TextView) videoView.findViewById(R.id.total_time);
					TextView playTime = (TextView) videoView.findViewById(R.id.play_time);
					TextView updateTime = (TextView) videoView.findViewById(R.id.update_time);
					final UserConcernVideos.Result.ConcernVideo d = row.datas.get(i*COLUMNS+j);
					title.setText(d.title);
					thumb.setFadIn(false);
					thumb.setDefaultImageResId(R.drawable.poster_normal_all);
					thumb.setImageUrl(d.picurl, thumb.getWidth(), thumb.getHeight());
					totalTime.setText(d.formatTotalTime);
					playTime.setText(d.total_pv);
					updateTime.setText(d.formatPubDate);
					Log.d(TAG,"cate:"+row.title+",title:"+d.title);
					videoView.setTag(R.id.concerns_item_row, row);
					// The video is kept as the tile's plain tag; the click handler reads it back
					// from the clicked view.
					videoView.setTag(d);
					videoView.setOnClickListener(new View.OnClickListener()	 {
						@Override
						public void onClick(View v) {
							UserConcernVideos.Result.ConcernVideo d = (UserConcernVideos.Result.ConcernVideo) v.getTag();
							if(d!=null){
								boolean hasInternet = com.baseproject.utils.Util.hasInternet();
								if (hasInternet) {
									// Stored play history for this video code is used when
									// present; otherwise a minimal record is built from the tile's
									// data.
									PlayHistory playHistory = playHistoryService.getHistoryByvideoid(d.code);
									if(playHistory==null){
										playHistory = new PlayHistory();
										playHistory.setCats("");
										playHistory.setImg(d.picurl);
										playHistory.setTitle(d.title);
										playHistory.setVideoid(d.code);
										playHistory.setTotal_pv(d.total_pv);
									}
									
									try {
										TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
										pageRef.tag = "SUBSCRIPT_VV";
										((UserCenterActivity)context).setCurPageRef(pageRef);
										HashMap<String,String> purchase = new HashMap<String,String>();
										purchase.put("opt","点击订阅视频");
										YoukuTVBaseApplication.umengStat(context, "USERCENTER_OPT", purchase);
									} catch (Exception e) {
										e.printStackTrace();
									} 
									Youku.goPlayer(context,playHistory);
								}else{
									((BaseActivity)context).showNoNetworkCancelDialog();
								}
							}
							
						}
					});
					videoView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// A fresh handler per event, posted to the title so the selected state
							// follows focus after this callback.
							focusHandler= new FocusHandler();
							focusHandler.reset(title, hasFocus);
							title.post(focusHandler);
							if(hasFocus){
								// Asks for the next page when focus lands in one of the last two
								// rows, more channels remain and no request is pending: with 10
								// rows, positions 8 and 9 qualify.
								if(!isRequestingMoreChannels && (rows.size() < total) && (position>rows.size()-3)){
									Logger.d(TAG,"load next page when focused videoView");
									Details row = (Details) v.getTag(R.id.concerns_item_row);
									loadNextPage(pageNumber+1,row.updateTime);
								}	
							}
						}	
					});
				}
				else
				{
					// An empty slot stays invisible yet keeps its place in the line, with
					// placeholder text and no play-count icon.
					videoView.setVisibility(View.INVISIBLE);
					TextView title = (TextView)videoView.findViewById(R.id.title);
					title.setText("暂无视频");
					ImageView img = (ImageView) videoView.findViewById(R.id.playtime_img);
					img.setVisibility(View.GONE);
				}
			}
		}
		// Same paging check as the tiles, for focus on the row header.
		titleimg_container.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(!isRequestingMoreChannels && (rows.size() < total) && (position>rows.size()-3)){
						Logger.d(TAG,"load next page when focused titleimg_container");
						Details row = (Details) v.getTag(R.id.concerns_item_row);
						loadNextPage(pageNumber+1,row.updateTime);
					}	
				}
			}	
		});
		return convertView;
	}

	@SuppressWarnings("deprecation")
	private void excuteGetUserConcernChannels(int pageNumber,final int pageSize, long updateTime){
		HttpRequestManager httpRequestTask = new HttpRequestManager(); // 向服务器请求数据	
		httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
		HttpIntent httpIntent = new HttpIntent(URLContainer.getUserConcernChannel(pageNumber,pageSize,updateTime), true);
		httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				try {
					loadingFinish();
					Logger.d(TAG, "getAllUserConcern : success");
					// When the application no longer reports a login, the reply is not applied.
					if(YoukuTVBaseApplication.isLogined ){
						isRequestingMoreChannels=false;
						Log.e(TAG, "concern = " + httpRequestManager.getDataString());	
						UserConcernChannelList channels = com.alibaba.fastjson.JSON.parseObject(httpRequestManager.getDataString(), UserConcernChannelList.class);
						if(channels!=null && "success".equals(channels.status)){
							// addChannels runs before total and pageNumber change, so the page-1
							// check inside it sees the previous page.
							addChannels(channels.data.subs,true);

							total = channels.data.total_count;
							UserConcernAdapter.this.pageNumber = channels.data.page;
							// A missing or short page marks the end: with pageSize 10 and 7
							// channels returned, total becomes rows.size(), and paging stops.
							if(channels.data.subs == null || channels.data.subs.size()<pageSize )
								total = rows.size();
						}else{
							((BaseActivity)context).showNoNetworkCancelDialog();
						}
					}	
				} catch (Exception e) {
					// Any exception, including parse errors, clears the guard and shows the
					// no-network dialog.
					isRequestingMoreChannels=false;
					e.printStackTrace();
					Logger.d(TAG, "UserConcernService : Exception");
					((BaseActivity)context).showNoNetworkCancelDialog();
				} 
			}

			@Override
			public void onFailed(String failReason) {
				// A failed request clears the guard so a later focus or scroll can retry.
				loadingFinish();
				isRequestingMoreChannels=false;
				((BaseActivity)context).showNoNetworkCancelDialog();
			}
		});
	}


}
