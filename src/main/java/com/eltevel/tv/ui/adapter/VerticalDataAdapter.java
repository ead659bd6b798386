/*
 * Builds the rows of a vertical home-screen list: each POJOData row becomes either a head row or a
 * body row, and each row holds its own horizontal AmazonListView backed by a
 * HorizontalDataAdapter. A row's type picks both its layout (through the ids registered with
 * AddType) and its holder class. The outer adapter keeps state that every row shares: the active
 * flag, the last selected row holder and the last poster view whose title marquee is running. Item
 * clicks inside a row record a statistics event, set the page reference on the hosting activity,
 * and then open a detail page, the player, the history screen or the film library, or refresh the
 * guess-you-like list over the network. Each row's selected index and scroll offset are written
 * back into its POJOData so they can be restored when the row is bound again.
 */
package com.eltevel.tv.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.statistics.StatUtils;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.main.AbstractAdapter;
import com.eltevel.tv.main.AmazonAdapter;
import com.eltevel.tv.main.AmazonListView;
import com.eltevel.tv.main.MainActivity;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.tv.ui.activity.DetailActivity;
import com.eltevel.tv.ui.activity.FilmLibraryActivity;
import com.eltevel.tv.ui.activity.HistoryActivity;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.GuessULike;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.HorizonalDataChannel;
import com.eltevel.vo.POJOData;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.ui.TVBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VerticalDataAdapter extends AmazonAdapter<POJOData>  {
	/**
	 * Layout resource ids indexed by view type. A row's getType() value is used directly as an
	 * index, so types must run from 0 in the order AddType was called.
	 */
	private ArrayList<Integer> viewTypeList = new ArrayList<Integer>();
	/**
	 * Poster view whose title marquee was last started. It is shared by every row, so starting a
	 * marquee in one row can stop it in another.
	 */
	private View mLastView;
	private Context mContext;
	private HomeFirstTags.TagItem mTagItem;
	public VerticalDataAdapter(Context context, List<POJOData> pojoDatas,HomeFirstTags.TagItem tagItem) {
		super(context, pojoDatas);
		this.mTagItem = tagItem;
		this.mContext = context;
	}

	public void AddType(int mResource){
		viewTypeList.add(mResource);
	}
	
	@Override
	public int getItemViewType(int position) {
		// The view type comes straight from the data item, not from the position, so a list can
		// mix head and body rows in any order.
		return this.mLocalData.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		// Reports 1 when no layouts are registered, because the list view requires a count of at
		// least one.
		return viewTypeList.size()==0?1:viewTypeList.size();
	}

	/**
	 * Active state that is pushed to each row's inner adapter when a row is bound and again
	 * whenever it changes.
	 */
	private boolean isActive = true;
	
	public void setActive(boolean active){
		// Does nothing unless the state actually changes. On a change it updates only the rows
		// currently attached to the list; rows bound later pick the state up in updateView.
		if(isActive != active){
			isActive = active;
			AmazonListView lv = getListView();
			Logger.d("VerticalDataAdapter", "setActive:"+active+",this.isActive:"+isActive+","+(lv == null ? 0 : lv.getChildCount()));
			for(int i = 0 ; lv != null && i < lv.getChildCount() ; i++){
				// Assumes each visible child carries a ListHolder as its tag, which
				// setListSelection assumes as well.
				ListHolder holder = (ListHolder)lv.getChildAt(i).getTag();
				holder.setActive(isActive);
			}
		}
	}
	@Override
	protected int getLayoutId(int position) {
		int type = getItemViewType(position);
		// Example: after AddType(a) and AddType(b), an item of type 1 inflates layout b.
		return this.viewTypeList.get(type);
	}

	@Override
	protected AbstractAdapter.ViewHolder<POJOData> createViewHolder(int position) {
		int type = getItemViewType(position);
		// TYPE_HEAD gets a head holder, and every other type, including unknown ones, gets a body
		// holder.
		return type == TypeConfig.TYPE_HEAD ? new HeadViewHolder() : new BodyViewHolder();
	}

	/**
	 * Row holder that most recently received setListSelected(true). It is cleared on the next call
	 * so that only one row shows the selected effect at a time.
	 */
	private ListHolder lastHolder;
	
	/**
	 * Deselects the previous row before selecting the row whose tag is v. Selecting the same row
	 * twice runs a deselect and then a reselect on it.
	 */
	public void setListSelection(View v,int index){
		if(lastHolder!=null){
			lastHolder.setListSelected(false,index);
		}
		ListHolder holder = (ListHolder)v.getTag();

		holder.setListSelected(true, index);
		lastHolder = holder;
	}

	/**
	 * Lets the outer adapter move selection highlight and active state between rows without
	 * knowing whether a row is a head or a body.
	 */
	private interface ListHolder{

		public void setListSelected(boolean selected, int postion);

		public void setActive(boolean active);
		
	}
	
	/**
	 * Head row: a horizontal strip using the three header poster layouts. Its clicks set the page
	 * reference from the tag item and then open a detail page or the player.
	 */
	class HeadViewHolder implements AbstractAdapter.ViewHolder<POJOData>,ListHolder{
		HorizontalDataAdapter headerAdapter;
		AmazonListView mHeaderListView;

		@Override
		public void initView(final int position ,View convertView) {
			mHeaderListView = (AmazonListView) convertView.findViewById(R.id.headerList);
			headerAdapter = new HorizontalDataAdapter(mContext);

			headerAdapter.setListView(mHeaderListView);
			addHeaderLayouts(headerAdapter);
			mHeaderListView.setAdapter(headerAdapter);
			Logger.i("tvhome_jiaodian", "mBodyItemListView "+mHeaderListView.isFocused());

			mHeaderListView.setItemMargin(mContext.getResources().getDimensionPixelSize(R.dimen.px24));
			mHeaderListView.setItemsCanFocus(true);
			mHeaderListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					int offset = ((AmazonListView) parent).getSelectedViewOffset();
					// Stores the inner selection index and pixel offset in the POJOData for the
					// row position given to initView, so that updateView can later restore the
					// same scroll state with setSelectionFromOffset.
					getItem(position).setIndex(pos);
					getItem(position).setOffSet(offset);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			mHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					HorizonalDataChannel.Item mItemHeaderData = headerAdapter.getItem(position);
					if (mTagItem != null) {
						// A tag item whose id is 1 builds the page tag from the clicked position.
						// Any other id builds it from the tag id with 0 as the second argument,
						// while body rows pass 1. A failure here, including a cast error when the
						// context is not a MainActivity, is printed and does not stop the
						// navigation below.
						if(mTagItem.id == 1){
							try {
								TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
								pageRef.tag= StatUtils.tranHomeRecommend2VVFrom(position);
								((MainActivity) mContext).setCurPageRef(pageRef);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							try {
								TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
								pageRef.tag= StatUtils.tranHomeNavigatorTagId2VVFrom(mTagItem.id,0);
								((MainActivity) mContext).setCurPageRef(pageRef);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// The statistics event is sent only when a tag item exists. It records the
					// channel name, the click position, the title and the show and video ids.
					if (mTagItem != null) {
						HashMap<String, String> purchase = new HashMap<>();
						purchase.put("postion", mTagItem.name+"点击位置："+position);
						purchase.put("title", "名称：" + mItemHeaderData.itemName);
						purchase.put("showid&vid", "：" + mItemHeaderData.itemShowid + "," + mItemHeaderData.itemVideoid);
						purchase.put("desc", mTagItem.name + "频道-推荐位点击");
						YoukuTVBaseApplication.umengStat(mContext,
								"HOME_RECOMMEND_CLICK", purchase);
					}
					// A show id takes priority and opens the detail page. Only when it is empty
					// does a video id start playback. With neither id set the click does nothing
					// beyond the statistics.
					if (!TextUtils.isEmpty(mItemHeaderData.itemShowid)) {
						Intent intent = new Intent(mContext, DetailActivity.class);
						intent.putExtra("showid", mItemHeaderData.itemShowid);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} else if (!TextUtils.isEmpty(mItemHeaderData.itemVideoid)) {

						PlayHistory ph = new PlayHistoryService(mContext).getHistoryByvideoid(mItemHeaderData.itemVideoid);
						// With no stored history for this video, a new record is built from the
						// item with point 0, so playback starts from the beginning. A found record
						// keeps its stored point.
						if (ph == null) {
							ph = new PlayHistory();
							ph.setVideoid(mItemHeaderData.itemVideoid);
							ph.setTitle(mItemHeaderData.itemName);
							ph.setImg(mItemHeaderData.itemImageUrl);
							ph.setPoint(0);
						}
						Youku.goPlayer(mContext, ph);
					}

				}
			});
		}

		@Override
		public void updateView(POJOData item, int position, int count) {
			// Tags the inner list with the row position before restoring its selection.
			mHeaderListView.setTag(position);
			headerAdapter.setActive(isActive);
			headerAdapter.updateList(item.getmHorizonalDataChannel().items);
			Logger.i("tvhome_offset", "item.getIndex is:"+item.getIndex()+";;item.getOffset is:"+item.getOffSet());
			// Restores the index and offset saved by onItemSelected. This runs after updateList so
			// that the index refers to the new items.
			mHeaderListView.setSelectionFromOffset(item.getIndex(), item.getOffSet());
			// The selected effect follows the inner adapter's flag, which only setListSelected
			// changes. A rebound row therefore keeps whatever highlight state it had.
			mHeaderListView.setEnableSelectedEffect(headerAdapter.isSelected());
		}

		@Override
		public void setListSelected(boolean selected,int position) {
			mHeaderListView.setEnableSelectedEffect(selected);
			headerAdapter.setSelected(selected);
			if(selected){
				if(mHeaderListView.getSelectedView()!=null){
					mHeaderListView.getSelectedView().setSelected(true);
				}
				// Stops the marquee on the poster that last ran one, which may sit in another row,
				// before starting the one in this row, so at most one title scrolls.
				if (mLastView != null) {
					MarqueeTextView childView = (MarqueeTextView)mLastView.findViewById(R.id.tv_postertitle);
					childView.setMarquee(false);
				}
				View selectedView = mHeaderListView.getSelectedView();
				if(selectedView!=null){
					MarqueeTextView childView = (MarqueeTextView)selectedView.findViewById(R.id.tv_postertitle);
					childView.setMarquee(selected);
					mLastView=selectedView;
				}
			} else {
				if(mHeaderListView.getSelectedView()!=null){
					mHeaderListView.getSelectedView().setSelected(false);
				}
			}
		}

		@Override
		public void setActive(boolean active) {
			headerAdapter.setActive(active);
		}
		
	}

	/**
	 * Body row: a titled horizontal strip. Its items either trigger actions, chosen by actionType,
	 * or open content, with the statistics tag chosen by the row's visible title.
	 */
	public class BodyViewHolder implements AbstractAdapter.ViewHolder<POJOData>
	, ListHolder{
		AmazonListView mBodyItemListView;
		public HorizontalDataAdapter bodyItemAdapter;
		public TextView tvSubChannel;
		@Override
		public void initView(final int position,View convertView) {
			convertView.setId(R.id.iv_ori_params);
			tvSubChannel = (TextView)convertView.findViewById(R.id.tvSubChannel);
			mBodyItemListView = (AmazonListView) convertView.findViewById(R.id.horizonalList);
			bodyItemAdapter = new HorizontalDataAdapter(mContext);
			addBodyLayouts(bodyItemAdapter);
			mBodyItemListView.setAdapter(bodyItemAdapter);
			bodyItemAdapter.setListView(mBodyItemListView);
			Logger.i("tvhome_jiaodian", "mBodyItemListView "+mBodyItemListView.isFocused());
			mBodyItemListView.setItemsCanFocus(true);
			mBodyItemListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id) {
						//修改位置
						int offset = ((AmazonListView) parent).getSelectedViewOffset();
						Log.i("tvhome_offset", "offset is:"+offset);
						if (getItem(position) != null) {
							getItem(position).setIndex(pos);
							getItem(position).setOffSet(offset);
						}

					// Moves both the selected state and the title marquee from the previously
					// selected poster to the new one. mLastView is shared with the head rows, so
					// this also clears a selection left in a head row.
					if (mLastView != null) {
						mLastView.setSelected(false);
						MarqueeTextView childView = (MarqueeTextView)mLastView.findViewById(R.id.tv_postertitle);
						childView.setMarquee(false);
					}

					if(selectedView!=null){
						selectedView.setSelected(true);
						MarqueeTextView childView = (MarqueeTextView)selectedView.findViewById(R.id.tv_postertitle);
						childView.setMarquee(true);
						mLastView = selectedView;
					}

				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			mBodyItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										final int position, long id) {
					Logger.i("tvhome_11","body item click");
					final HorizonalDataChannel.Item mItembodydata = bodyItemAdapter.getItem(position);
					// Actions are checked in a fixed order: refresh guess-you-like, open history,
					// open the film library. An item with no matching actionType falls through to
					// content playback.
					if (!TextUtils.isEmpty(mItembodydata.actionType)&& mItembodydata.actionType.equals(ActionType.GOCHANGE)) {
						try {
							HashMap<String, String> purchase = new HashMap<>();
							purchase.put("desc", "点击猜你喜欢换一换");
							YoukuTVBaseApplication
									.umengStat(mContext,
											"HOME_OPT", purchase);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The refresh is skipped without a connection, and a toast is shown
						// instead. The toast casts the context to BaseActivity.
						if (Util.hasInternet())
							excuteGetULike(bodyItemAdapter, mBodyItemListView);
						else
							((BaseActivity) mContext).showToast("网络异常，获取数据失败",Toast.LENGTH_SHORT);
					} else
					if (!TextUtils.isEmpty(mItembodydata.actionType)&& mItembodydata.actionType.equals(ActionType.GOHISTORY)) {
							try {
								HashMap<String, String> purchase = new HashMap<>();
								purchase.put("desc", "进入历史记录");
								YoukuTVBaseApplication
										.umengStat(mContext, "HOME_OPT", purchase);
							} catch (Exception e) {
								e.printStackTrace();
							}
						Intent historyIntent = new Intent(mContext, HistoryActivity.class);
						// Position 0 opens history without a start position. Otherwise, with 4 to
						// 8 stored records the start index is the last record: 5 records gives 4.
						// Any other count gives 8: 2 records gives 8, and 10 records also gives 8.
						if(position!=0){
							// History is queried for the logged-in user name, or for an empty name
							// when there is none.
							List<PlayHistory> histories = new PlayHistoryDatabase(mContext).queryAll(TextUtils.isEmpty(Youku.userName)?"":Youku.userName);
							if(histories.size()>=4&&histories.size()<=8) {
								historyIntent.putExtra("history_position", histories.size()-1);
							} else {
								historyIntent.putExtra("history_position",  8);
							}
						}
						historyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(historyIntent);
					}
					else if (!TextUtils.isEmpty(mItembodydata.actionType)&& mItembodydata.actionType.equals(ActionType.GOFILTER)) {
						//设置跳转片库

						//拿到所有数据
						String tagid = mItembodydata.first_tagid;//tagid
						String tagtype = mItembodydata.tag_type;//tagtype
						int mySqlId = mItembodydata.mysql_id;//mysqlid
						String tagname = mItembodydata.first_tag_name;//tagname
						ArrayList<String> tags = mItembodydata.tags;//filtertag
						String sort = mItembodydata.sort;//filter sort
						Logger.i("tvhome_itemclick", "item position :"+position);
						Logger.i("tvhome_itemclick", "first_tagid is:"+tagid);
						Logger.i("tvhome_itemclick", "tagtype is:"+tagtype);
						Logger.i("tvhome_itemclick", "first_tag_name :"+tagname);
						Logger.i("tvhome_itemclick", "mySqlId is:"+mySqlId);

						//转为int
						int tagid_int = 0;
						int tagtype_int = 0;
						// Empty tag id or tag type falls back to 0. A non-empty value must be a
						// decimal integer for parseInt to accept it.
						if (!TextUtils.isEmpty(tagid)) {
							tagid_int = Integer.parseInt(tagid);
						}
						if (!TextUtils.isEmpty(tagtype)) {
							tagtype_int = Integer.parseInt(tagtype);
						}
						//跳转
						try {
							HashMap<String, String> purchase = new HashMap<>();
							// A missing tag item throws here, and the exception is caught and
							// printed, so the film library still opens.
							purchase.put("desc", "进入片库："+mTagItem.name);
							YoukuTVBaseApplication
									.umengStat(mContext, "HOME_OPT", purchase);
						} catch (Exception e) {
							e.printStackTrace();
						}
						launchFilmLibrary(mContext, tagid_int, tagtype_int, mySqlId, tagname, tags, sort);
					}
					else {
						Logger.i("tvhome_itemclick", "item position :"+position);
						Logger.i("tvhome_itemclick", "itemShowId is:"+mItembodydata.itemShowid);
						Logger.i("tvhome_itemclick", "itemShowId Name:"+mItembodydata.itemName);
						// The statistics tag is chosen by comparing the row's displayed title with
						// the history label and with the guess-you-like label. Any other row uses
						// the tag item id with 1 as the second argument.
						if(tvSubChannel.getText().toString().equals(mContext.getString(R.string.record_play))){
							try {
								TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
								pageRef.tag="HOME_HISTORY_VV";
								((MainActivity)mContext).setCurPageRef(pageRef);

								HashMap<String, String> purchase = new HashMap<>();
								purchase.put("desc", "首页-历史记录点击");
								YoukuTVBaseApplication
										.umengStat(mContext,
												"HOME_OPT", purchase);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else if(tvSubChannel.getText().toString().equals("猜你喜欢")){
							try{
								TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
								pageRef.tag="HOME_GUESS_ULIKE_VV";
								((MainActivity)mContext).setCurPageRef(pageRef);

								HashMap<String, String> purchase = new HashMap<>();
								purchase.put("desc", "首页猜你喜欢点击");
								YoukuTVBaseApplication.umengStat(mContext,
												"HOME_OPT", purchase);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							try {
								TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
								pageRef.tag= StatUtils.tranHomeNavigatorTagId2VVFrom(mTagItem.id,1);
								((MainActivity)mContext).setCurPageRef(pageRef);

								HashMap<String, String> purchase = new HashMap<>();
								purchase.put("desc", mTagItem.name + "频道-二级频道点击");
								YoukuTVBaseApplication
										.umengStat(mContext,
												"HOME_OPT", purchase);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (!TextUtils.isEmpty(mItembodydata.itemShowid)) {
							Intent intent = new Intent(mContext, DetailActivity.class);
							intent.putExtra("showid", mItembodydata.itemShowid);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else if (!TextUtils.isEmpty(mItembodydata.itemVideoid)) {
							PlayHistory ph = new PlayHistoryService(mContext).getHistoryByvideoid(mItembodydata.itemVideoid);
							if (ph == null) {
								ph = new PlayHistory();
								ph.setVideoid(mItembodydata.itemVideoid);
								ph.setTitle(mItembodydata.itemName);
								ph.setImg(mItembodydata.itemImageUrl);
								ph.setPoint(0);
							}
							Youku.goPlayer(mContext, ph);
						}
					}


				}
			});
		}
		@Override
		public void updateView(POJOData item, int position, int count) {
			// Rows without channel data are left as they were.
			if(item == null || item.getmHorizonalDataChannel() == null) {
				return;
			}
			String title = item.getmHorizonalDataChannel().title;
			// An empty title hides the sub-channel label. A non-empty title only sets the text and
			// does not change visibility.
			if(TextUtils.isEmpty(title)) {
				if(tvSubChannel != null)
					tvSubChannel.setVisibility(View.GONE);
			} else {
				if(tvSubChannel != null)
					tvSubChannel.setText(title);
			}
			// Layout type 1 uses the larger item spacing and type 3 the smaller. Any other type
			// keeps whatever margin the view already has, including one set while it was bound to
			// an earlier row.
			if (item.getmHorizonalDataChannel().layoutType == 1) {
				mBodyItemListView.setItemMargin(mContext.getResources().getDimensionPixelSize(R.dimen.px64));
			} else if (item.getmHorizonalDataChannel().layoutType == 3) {
				mBodyItemListView.setItemMargin(mContext.getResources().getDimensionPixelSize(R.dimen.px20));
			}
			bodyItemAdapter.setActive(isActive);
			// The active state and items are set before the saved index and offset are restored,
			// so the restored index points into this row's items.
			bodyItemAdapter.updateList(item.getmHorizonalDataChannel().items);
			mBodyItemListView.setTag(position);
			mBodyItemListView.setSelectionFromOffset(item.getIndex(), item.getOffSet());
			mBodyItemListView.setEnableSelectedEffect(bodyItemAdapter.isSelected());
		}
		
		@Override
		public void setListSelected(boolean selected,int position) {
			// Same highlight and marquee hand-off as the head row's setListSelected, applied to
			// the body list.
			mBodyItemListView.setEnableSelectedEffect(selected);
			bodyItemAdapter.setSelected(selected);
			if(selected){
				if(mBodyItemListView.getSelectedView()!=null){
					mBodyItemListView.getSelectedView().setSelected(true);
				}
				if (mLastView != null) {
					MarqueeTextView childView = (MarqueeTextView)mLastView.findViewById(R.id.tv_postertitle);
					childView.setMarquee(false);
				}
				View selectedView = mBodyItemListView.getSelectedView();
				if(selectedView!=null){
					MarqueeTextView childView = (MarqueeTextView)selectedView.findViewById(R.id.tv_postertitle);
					childView.setMarquee(selected);
					mLastView=selectedView;
				}
			} else {
				if(mBodyItemListView.getSelectedView()!=null){
					mBodyItemListView.getSelectedView().setSelected(false);
				}
			}
		}

		@Override
		public void setActive(boolean active) {
			bodyItemAdapter.setActive(active);
		}
	    
	}

	/**
	 * Layouts are registered in order, which gives the inner adapter's item types 0 to 2.
	 * Subclasses can override this to change the header posters.
	 */
	protected void addHeaderLayouts(HorizontalDataAdapter headerAdapter) {
		headerAdapter.AddType(R.layout.item_poster_header_large_horizontal);
		headerAdapter.AddType(R.layout.item_poster_header_large_vertical);
		headerAdapter.AddType(R.layout.item_poster_header_nomal_horizontal);
	}

	/**
	 * Registers the two body poster sizes as inner item types 0 and 1.
	 */
	protected void addBodyLayouts(HorizontalDataAdapter bodyItemAdapter) {
		bodyItemAdapter.AddType(R.layout.item_poster_channel_body_horizontal_180_180);
		bodyItemAdapter.AddType(R.layout.item_poster_channel_body_horizontal_320_180);
	}
	
	/**
	 * 获取猜你喜欢数据
	 */
	private void excuteGetULike(final HorizontalDataAdapter adapter,AmazonListView listview) {
		HttpRequestManager<GuessULike> mHttpRequestGetULike = new HttpRequestManager<GuessULike>();
		HttpIntent intent; // 猜你喜欢接口
		// A logged-in user is identified by cookie. Otherwise every locally stored play history,
		// queried with an empty user name, is passed to the URL builder.
		if (Youku.isLogined) {
			mHttpRequestGetULike.setCookie(Youku.COOKIE);
			intent = new HttpIntent(URLContainer.getGuessULikeForLogin(), true);
		} else {
			List<PlayHistory> playHistories = new PlayHistoryDatabase(mContext).queryAll("");
			intent = new HttpIntent(URLContainer.getGuessULikeForUnlogin(playHistories));
		}
		mHttpRequestGetULike.request(intent,
				new IHttpRequest.IHttpRequestCallBack<GuessULike>() {
					@Override
					public void onSuccess(
							HttpRequestManager<GuessULike> mHttpRequestGetULike) {
						// 修改首页数据并通知更新
						Youku.mGuessULike = mHttpRequestGetULike.getDataObject();
						try {
							Youku.mGuessULike =
									JSON.parseObject(mHttpRequestGetULike.getDataString(),GuessULike.class);
							// The adapter is refreshed from AdjustGuessULikeData. Any exception in
							// parsing or updating is printed, and the list keeps its old items.
							if (adapter != null) {
								adapter.updateList(
										AdjustGuessULikeData.getData().items);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(final String failReason) {
						((BaseActivity) mContext).showToast("网络异常，获取数据失败",Toast.LENGTH_SHORT);
					}

				});
	}
	/**
	 * Packs the filter selection into intent extras for FilmLibraryActivity and starts it through
	 * Youku.startActivity with a new-task flag.
	 */
	public void launchFilmLibrary(Context mContext, int tagid, int tagtype, int mySqlId, String tagname, ArrayList<String> tags,String sort){
		Logger.i("tvhome_test", "launchFilmLibrary---first_tagid is:"+tagid);
		Logger.i("tvhome_test", "launchFilmLibrary---tagtype is:"+tagtype);
		Logger.i("tvhome_test", "launchFilmLibrary----first_tag_name :"+tagname);
		Logger.i("tvhome_test", "launchFilmLibrary-----mySqlId is:"+mySqlId);
		Intent intent=new Intent(mContext, FilmLibraryActivity.class);
		intent.putExtra("tag_id", tagid);
		intent.putExtra("tag_type", tagtype);
		intent.putExtra("my_sqlid", mySqlId);
		intent.putExtra("tag_name", tagname);
		//获得filtertag
		int[] filterid = null;
		// Each tag string is converted to an int: ["3","12"] becomes {3,12}. Every tag must be
		// numeric for Integer.valueOf to accept it. Null tags leave the filter_tags extra null,
		// while an empty list gives an empty array.
		if (tags != null) {
			filterid = new int[tags.size()];
			for(int i=0;i<tags.size();i++){
				filterid[i]=Integer.valueOf(tags.get(i));
			}
		}
		intent.putExtra("filter_tags",filterid);
		intent.putExtra("filter_sort", sort);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Youku.startActivity(mContext,intent);
	}


}
