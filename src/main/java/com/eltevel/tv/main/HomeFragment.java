/*
 * Builds the home page as a vertical list of rows. The rows are a recommendation header taken from
 * Youku.mRecommend, an optional play-history row, a guess-you-like row, and one row per operation
 * module taken from Youku.mOperationData. getContentView assembles mVerticalList and hands it to
 * VerticalDataAdapter. onResume re-queries play history asynchronously and inserts, replaces or
 * removes the history row at list position 1 when the newest entry or the login state changes. The
 * fragment registers with the hosting activity as a pager listener in onActivityCreated and
 * unregisters in onDetach, so that activity must implement PagerHelper.PageListenerDispatcher.
 */
package com.eltevel.tv.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.baseproject.utils.Logger;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.ui.adapter.ActionType;
import com.eltevel.tv.ui.adapter.AdjustGuessULikeData;
import com.eltevel.tv.ui.adapter.TypeConfig;
import com.eltevel.tv.ui.adapter.VerticalDataAdapter;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.HorizonalDataChannel;
import com.eltevel.vo.OperationData;
import com.eltevel.vo.POJOData;
import com.eltevel.vo.tudou.HomeRecommend;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.focuslayer.FocusUtil;
import com.youku.lib.service.PlayHistoryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFragment extends BaseChannelFragment implements PagerHelper.PagerSelectListener{

	View contentView;
	LayoutInflater inflater;
	AmazonListView lvHomeList;
	VerticalDataAdapter verticalAdapter;
	/**
	 * Passed to the adapter through setActive; nothing in this class changes it from true.
	 */
	private boolean isActive = true;

	private PlayHistoryService playHistoryService;
	private PlayHistoryDatabase playHistoryDatabase;
	private List<POJOData> mVerticalList;

	/**
	 * Handed to VerticalDataAdapter when the view is built, so setTagItem has to be called before
	 * getContentView runs.
	 */
	HomeFirstTags.TagItem mTagItem;

	private int index;

	public void setTagItem(HomeFirstTags.TagItem tagItem) {
		this.mTagItem = tagItem;
	}

	@Override
	public View getContentView() {

		contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
		lvHomeList = (AmazonListView) contentView.findViewById(R.id.home_data_list);
		playHistoryService = new PlayHistoryService(getActivity());
		playHistoryDatabase = new PlayHistoryDatabase(getActivity());
		
		// Row order matters: position 0 is always the header, and position 1 holds the history row
		// when there is one, which onResume relies on.
		mVerticalList = new ArrayList();
		// The header row is added even when adjustHomeRecommendData returns null because no
		// recommend data is loaded; the row then carries a null channel.
		mVerticalList.add(new POJOData(adjustHomeRecommendData(), TypeConfig.TYPE_HEAD, 0, 0));
		HorizonalDataChannel mHorizonalData=adjustPlayHistoryData();
		// With no stored history for the current user this row is skipped, and the guess-you-like
		// row moves up to position 1.
		if (null!=mHorizonalData) {
			mVerticalList.add(new POJOData(mHorizonalData, TypeConfig.TYPE_BODY_HORIZONTAL, 0, 0));
		}
		
		mVerticalList.add(new POJOData(AdjustGuessULikeData.getData(), TypeConfig.TYPE_BODY_HORIZONTAL, 0, 0));
		
		ArrayList<HorizonalDataChannel> mModuleData=adjustOperationData();
		// adjustOperationData returns null when there is no operation data, and an empty list when
		// every module is empty; both cases add nothing.
		if (mModuleData!=null&&mModuleData.size()>0) {
			for (int i = 0; i < mModuleData.size(); i++) {
				mVerticalList.add(new POJOData(mModuleData.get(i), TypeConfig.TYPE_BODY_HORIZONTAL, 0, 0));
			}
		}
		verticalAdapter = new VerticalDataAdapter(getActivity(), mVerticalList, mTagItem );
		verticalAdapter.setListView(lvHomeList);
		verticalAdapter.AddType(R.layout.home_top_recommend);
		verticalAdapter.AddType(R.layout.horizontal_row_horizontal);
		verticalAdapter.AddType(R.layout.horizontal_row_vertical);
		verticalAdapter.setActive(isActive);

		lvHomeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Tells the adapter which row now holds the selection and records the focused view
				// through FocusUtil.
				VerticalDataAdapter dataAdapter = (VerticalDataAdapter) parent.getAdapter();
				dataAdapter.setListSelection(view, position);
				FocusUtil.saveFocus(view);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		lvHomeList.setItemMargin(10);
		lvHomeList.setItemsCanFocus(true);
		lvHomeList.setAdapter(verticalAdapter);

		return contentView;
	}

	/**
	 * Newest history entry and login state seen by the last onResume callback; both start as false
	 * and null, so the first non-empty result always goes on to refresh.
	 */
	boolean flag_last_login_state;
	PlayHistory lastPlayHistory;
	@Override
	public void onResume() {

		playHistoryService.getAllPlayHistory(new PlayHistoryService.PlayHistoryListener() {
			
			@Override
			public void onSuccess(PlayHistory[] playHistories) {
				
				if(playHistories.length>0)
				{
					// Returns early only when the newest entry equals the remembered one (by
					// PlayHistory.equals) and the login state is unchanged. An empty result never
					// returns early, so a history row can still be removed.
					if(playHistories[0].equals(lastPlayHistory)&&flag_last_login_state==Youku.isLogined)
					{
						return;
					}
					lastPlayHistory=playHistories[0];
					flag_last_login_state=Youku.isLogined;
					
				}

				
				// getChildAt counts laid-out children, not adapter positions; the holder is only
				// used as a null check, so nothing is refreshed while fewer than two rows are on
				// screen.
				final com.eltevel.tv.ui.adapter.VerticalDataAdapter.BodyViewHolder bodyViewHolder = (VerticalDataAdapter.BodyViewHolder) (lvHomeList
						.getChildAt(1) == null ? null : lvHomeList.getChildAt(1).getTag());

				HorizonalDataChannel itemHorizonalData = null;
				if (lvHomeList.getItemAtPosition(1) == null) {

				} else {
					itemHorizonalData = ((POJOData) lvHomeList.getItemAtPosition(1)).getmHorizonalDataChannel();
				}

				boolean isHistoryItem = false;
				if (itemHorizonalData != null) {
					// The history row is recognised by its title, the same string
					// adjustPlayHistoryData gives it.
					isHistoryItem = itemHorizonalData.title.equals(getString(R.string.record_play));
				}

				if (bodyViewHolder != null) {
					if (isHistoryItem) {
						if (playHistories.length > 0) {
							// Replaces the existing history row with one built from the fresh
							// results.
							mVerticalList.remove(1);
							mVerticalList.add(1, new POJOData(adjustPlayHistoryData(Arrays.asList(playHistories)), TypeConfig.TYPE_BODY_HORIZONTAL, 0, 0));
							verticalAdapter.updateList(mVerticalList, true);
						} else {
							// History has become empty, so the row is dropped and the next row
							// moves up to position 1.
							mVerticalList.remove(1);
							verticalAdapter.updateList(mVerticalList, true);
						}
					} else {
						if (playHistories.length > 0) {
							// No history row exists yet, so one is inserted at position 1, pushing
							// the guess-you-like row down.
							mVerticalList.add(1, new POJOData(adjustPlayHistoryData(Arrays.asList(playHistories)), TypeConfig.TYPE_BODY_HORIZONTAL, 0, 0));
							verticalAdapter.updateList(mVerticalList, true);
						}
					}
				}

			}
			
			@Override
			public void onFail() {
				
				
			}
		});

		super.onResume();
	}

	/**
	 * Returns null when no recommend videos are loaded. Otherwise it returns an untitled channel
	 * with one item per video, in the order of the source list.
	 */
	private HorizonalDataChannel adjustHomeRecommendData() {

		HorizonalDataChannel homeRecommendData = null;

		if (null != Youku.mRecommend && null != Youku.mRecommend.videos) {

			ArrayList<HomeRecommend.Video> recommends = Youku.mRecommend.videos;
			List<HorizonalDataChannel.Item> lItem = new ArrayList();
			homeRecommendData = new HorizonalDataChannel("", lItem, 3);
			int count = recommends == null ? 0 : recommends.size();
			for (int i = 0; i < count; i++) {

				HomeRecommend.Video mVideo = recommends.get(i);
				HorizonalDataChannel.Item itemHorizonalData = homeRecommendData.new Item();

				// A video with a special image keeps that image's own size and always uses layout
				// 0.
				if (mVideo.useSpecialImage()) {
					itemHorizonalData.imageHeight = mVideo.special_image_height;
					itemHorizonalData.imageWidth = mVideo.special_image_width;
					itemHorizonalData.itemImageUrl = mVideo.special_image;
					itemHorizonalData.layoutType = 0;

					Logger.d("HomeFragment", "recommend.useSpecialImage()");
				} else {

					// Layouts repeat in groups of six: 0, 1, 1, 2, 1, 1. For example, i = 9 gives
					// 9 % 6 = 3, so layout 2 with the middle horizontal image; i = 7 gives 1, so
					// the middle vertical image.
					switch (i % 6) {
					case 0:
						itemHorizonalData.layoutType = 0;
						break;
					case 1:
						itemHorizonalData.layoutType = 1;
						break;
					case 2:
						itemHorizonalData.layoutType = 1;
						break;
					case 3:
						itemHorizonalData.layoutType = 2;
						break;
					case 4:
						itemHorizonalData.layoutType = 1;
						break;
					case 5:
						itemHorizonalData.layoutType = 1;
						break;
					}

					if (itemHorizonalData.layoutType == 0) {// 三合一的大横图
						itemHorizonalData.itemImageUrl = mVideo.large_horizontal_image;
					} else if (itemHorizonalData.layoutType == 1) {// 三混一的中竖图
						itemHorizonalData.itemImageUrl = mVideo.middle_vertical_image;
					} else if (itemHorizonalData.layoutType == 2) {// 三混一的中横图
						itemHorizonalData.itemImageUrl = mVideo.middle_horizontal_image;
					}
				}
				itemHorizonalData.itemShowid = mVideo.show_id;
				// A non-empty update note is prefixed with two spaces before the title, e.g. "Ep
				// 12" and "X" give "Ep 12  X".
				if (mVideo.current_update != null && !TextUtils.isEmpty(mVideo.current_update)) {
					itemHorizonalData.itemName = mVideo.current_update + "  " + mVideo.title;
				} else {
					itemHorizonalData.itemName = mVideo.title;
				}
				itemHorizonalData.itemVideoid = mVideo.video_id;
				lItem.add(itemHorizonalData);
			}
		}
		return homeRecommendData;
	}

	/**
	 * Returns null for a null or empty list. Otherwise the channel holds a leading history tile,
	 * at most eight entries, and a trailing "more" tile when the count reaches five. For example,
	 * 10 histories give 1 + 8 + 1 = 10 items, while 3 histories give 4 items and no "more" tile.
	 */
	private HorizonalDataChannel adjustPlayHistoryData(List<PlayHistory> playHistories) {

		HorizonalDataChannel mHorizonalDataChannel = null;
		if (null != playHistories) {
			if (playHistories.size() > 0) {

				List<HorizonalDataChannel.Item> items = new ArrayList();
				mHorizonalDataChannel = new HorizonalDataChannel(getString(R.string.record_play), items, 3);
				HorizonalDataChannel.Item item = mHorizonalDataChannel.new Item();
				item.imageResourceId = R.drawable.image_head_history;
				item.layoutType = 0;
				item.actionType = ActionType.GOHISTORY;
				items.add(item);
				for (int i = 0; i < playHistories.size(); i++) {
					if (i == 8)
						break;
					HorizonalDataChannel.Item mItem = mHorizonalDataChannel.new Item();
					PlayHistory mPlayHistory = playHistories.get(i);
					mItem.itemImageUrl = mPlayHistory.getImg();
					mItem.itemName = mPlayHistory.getTitle();
					mItem.itemVideoid = mPlayHistory.getVideoid();
					mItem.video_point = mPlayHistory.getPoint();
					mItem.layoutType = 1;
					mItem.actionType = ActionType.GOPLAYER;
					items.add(mItem);
				}
				if (items.size() >= 5) {
					HorizonalDataChannel.Item mMoreItem = mHorizonalDataChannel.new Item();
					mMoreItem.imageResourceId = R.drawable.channel_more_horizon;
					mMoreItem.layoutType = 0;
					mMoreItem.actionType = ActionType.GOHISTORY;
					items.add(mMoreItem);
				}
			}
		}
		return mHorizonalDataChannel;
	}
	
	
	/**
	 * Static, since it reads only Youku.mOperationData. Builds one titled channel per module, and
	 * every module item becomes a player item whose tid is stored as the video id.
	 */
	public static ArrayList<HorizonalDataChannel> adjustOperationData() {
		ArrayList<HorizonalDataChannel> mList=null;
		if(Youku.mOperationData != null&&Youku.mOperationData.data!=null){

			mList=new ArrayList<HorizonalDataChannel>();
			ArrayList<OperationData.Data> mOperationDataList=Youku.mOperationData.data;
			int size=mOperationDataList.size();
			if (size!=0) {
				for (int i = 0; i < size; i++) {
					List<HorizonalDataChannel.Item> items = new ArrayList();
					HorizonalDataChannel mHorizonalDataChannel = new HorizonalDataChannel(mOperationDataList.get(i).title, items, 3);
					if(null==mOperationDataList.get(i).items||mOperationDataList.get(i).items.size()==0)
					{
						// A module with no items is skipped. The modules after it are still
						// returned.
						continue;
					}
					for(OperationData.Data.Items moduleItems: mOperationDataList.get(i).items){
						HorizonalDataChannel.Item item = mHorizonalDataChannel.new Item();
						item.itemImageUrl = moduleItems.show_thumburl;
						item.itemName = moduleItems.showname;
						item.layoutType = 1;
						item.itemVideoid = moduleItems.tid;
						item.actionType = ActionType.GOPLAYER;
						items.add(item);
					}
					mList.add(mHorizonalDataChannel);
				}			
			} else {
				mList = null;
			}
		}
		return mList;
	}

	/**
	 * Logged-in users get the history stored under Youku.userName; otherwise the database is
	 * queried with an empty name.
	 */
	private HorizonalDataChannel adjustPlayHistoryData() {

		List<PlayHistory> playHistories = Youku.isLogined ? playHistoryDatabase.queryAll(Youku.userName) : playHistoryDatabase.queryAll("");
		return adjustPlayHistoryData(playHistories);
	}

	@Override
	public void onDestroyView() {

		// The list is released with the view; getContentView rebuilds it from scratch the next
		// time.
		mVerticalList.clear();
		mVerticalList = null;

		super.onDestroyView();

	}

	@Override
	public void onPageChanged(int newIndex) {
		// Only logs the change; index is the value given through setPageIndex.
		Logger.d("fragment", "onPagetChanged:" + newIndex + ". current:" + index + ",verticalAdapter:" + verticalAdapter);

	}

	@Override
	public void setPageIndex(int index) {
		this.index = index;
	}

	private PagerHelper.PageListenerDispatcher dispatcher;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The cast fails with ClassCastException unless the hosting activity implements
		// PageListenerDispatcher.
		dispatcher = (PagerHelper.PageListenerDispatcher) getActivity();
		dispatcher.addPagerListener(this);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		Logger.d("fragment", "onAttach " + index);
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		Logger.d("fragment", "onDetach " + index);
		// Uses the dispatcher stored in onActivityCreated, so it expects that callback to have run
		// first.
		dispatcher.removePagerListener(this);
		super.onDetach();
	}

}
