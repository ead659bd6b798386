/*
 * Runs a remote-control search screen with two states switched by changeState: an input state and
 * a results state. In the input state the user builds a keyword with the InputKeys pad or the soft
 * keyboard. Typed text fetches suggestions, and empty text shows the hot-keyword list. A submitted
 * keyword goes through search, getResult and excuteSearchResult, which fetches one page over HTTP.
 * The response fills an album pager (initUI3) and appends rows of four UGC video cells to a table
 * (initUI4); focusing a cell near the bottom fetches the next page. SearchInfos holds the keyword,
 * page index, sort and filter that paging, filter clicks and Back all read and reset.
 */
package com.eltevel.tv.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Profile;
import com.baseproject.utils.Util;
import com.baseproject.volley.VolleyError;
import com.baseproject.volley.toolbox.ImageLoader;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.widget.GridViewPager;
import com.eltevel.tv.widget.GridViewPager4Search;
import com.eltevel.tv.widget.InputKeys;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.tv.widget.UGCImageView;
import com.eltevel.tv.widget.XScrollView_search;
import com.eltevel.vo.HotKeywords;
import com.eltevel.vo.SearchResult;
import com.eltevel.vo.SuggestKeywords;
import com.eltevel.vo.TvHelperQRcodeResult;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.database.SearchHistoryDatabase;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.YoukuUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Activity for the search screen; its fields carry state across asynchronous HTTP callbacks, focus
 * listeners and key handling on the UI thread.
 */
public class SearchActivity extends BaseActivity {

	private static final boolean ISOPEN = true;
	private Context mContext;
	private FrameLayout layoutBg;
	private EditText mSearchEdit;
	private GridViewPager4Search viewpager_result;
	private TextView mSearchResultTitle;
	private TextView mSearchResultTitle1;
	private LinearLayout mSearchFilter;
	private TextView mSearchResultTitle2;
	private TextView searchResultTopString;
	private TextView mSearchEmptyText;
	/**
	 * True while the album section has content; changeState and setShow read it to decide whether
	 * the album pager is shown.
	 */
	private boolean hasResult = true;
	/**
	 * True while the UGC section should be shown; set by each search response and read by
	 * changeState and setShow.
	 */
	private boolean hasUGC = true;
	/**
	 * Album results from the first response that contained any; later page responses do not
	 * replace it while it is non-empty.
	 */
	private ArrayList<SearchResult.Result.Album> mAlbums;
	/**
	 * Items of the most recent UGC page; initUI4 consumes it and removes entries from its front
	 * while filling a partly filled last row.
	 */
	private ArrayList<SearchResult.Result.UGC> mUGCs;
	private ArrayList<String> mSearchHistory;

	private SearchHistoryDatabase searchHistoryDatabase;

	private HotKeywords mHotKeywords;
	private RelativeLayout mLoadingLayout;
	/**
	 * Set while the loading layer is up so that onKeyDown swallows Back until loadingFinish clears
	 * it.
	 */
	private boolean mReturnKeyEvent;

	private InputKeys mInput;

	private static final String TAG = "SearchFragment";
	/**
	 * Set once comeFromVoice accepts a keyword; onKeyDown uses it to decide whether Back returns
	 * to the input state.
	 */
	private boolean isComeFromVoiceAssistant = false;
	private String keywordFromVoice;
	/**
	 * Set when a page request returns no more items; the cell focus listener then stops asking for
	 * further pages until a filter click or showInputLayout clears it.
	 */
	private boolean searchResultIsFinished = false;
	/**
	 * Set by onNewIntent for a voice keyword; excuteSearchResult then drops all earlier results
	 * and state before requesting, and clears the flag.
	 */
	private boolean isFromThis = false;
	/**
	 * True when the screen opened in the input state; with it set, Back from results returns to
	 * input even if a voice keyword arrived later.
	 */
	private boolean isShowInput = false;

	private PlayHistoryService playHistoryService;

	private ImageView cursor_iv;
	private TextView cursor_tv;
	private LinearLayout cursor_ll;
	private Animation anim;

	private TextView all_people_search;

	private int mPageSizeResult;
	private ArrayList<SearchResult.Result.Sort> mOrder;
	private ArrayList<SearchResult.Result.Filter> mFilter;
	private ImageView mVoice_assistant_qrcode_iv;
	private TextView mTv_tip_one;
	private TextView mTv_tip_two;
	private String lastSearch;

	/**
	 * Copy of the keywords currently shown in a list; switchFocus uses its size as the number of
	 * list children to scan for focus.
	 */
	private List<String> keys = new ArrayList<String>();

	/**
	 * Index of the list item that last changed focus; switchFocus moves focus back to it, and
	 * initListView and the clear key reset it to 0.
	 */
	private int rightIndex = 0;

	private boolean isKeyBoardOpen = false;

	private LinearLayout layout_assistant;
	private LinearLayout mListView_hot;
	private LinearLayout mListView_search;

	private ViewGroup layout_search_result;
	private ViewGroup layout_search_ugc;
	private ViewGroup layout_search_hotkeywords;
	private RelativeLayout mGridView_hot_rl;

	private LinearLayout mVoice_assistant_qrcode_ll;
	private boolean listTop;
	private boolean listBottom;
	private boolean listLeftRight;

	private boolean isMultiScreen;
	private static final int COLUMN_NUM = 4;
	/**
	 * Current screen state, STATE_INPUT or STATE_SEARCH_RESULT; it is written only at the end of
	 * changeState.
	 */
	private int state;
	private TextView searchTitle; // actionbar 标题
	private XScrollView_search search_result_scroll;// 搜索结果框架的scrollview
	private boolean shouldNotInterruptWhileSearching = false;
	private int whichItemIsClicked = 0; // 记录点击的是热门搜索还是关键词联想的第几项

	private boolean hasRequestedPage = false; // 是否已经请求过下一页数据，请求过，就不用再请求了

	private static final int STATE_INPUT = 0;
	private static final int STATE_SEARCH_RESULT = 1;

	private static final int UGC_PAGE_SIZE = 20;

	private int mPageSizeUGC;

	/**
	 * Search parameters shared by paging, filter clicks and Back; created in preparePagerLayout
	 * and replaced when a voice intent restarts the search.
	 */
	private SearchInfos info;

	/**
	 * Every UGC video placed in a table cell so far, across all loaded pages; its size gives the
	 * starting cell index for the next page and the count shown in the title.
	 */
	private List<SearchResult.Result.UGC> mAllUGC;

	/**
	 * Returns true only when the multiscreen switch applies, the intent's "from" extra equals
	 * "voice" and its "keyword" extra is non-empty. keywordFromVoice is assigned whenever the
	 * keyword extra is non-null, even if it is empty. isComeFromVoiceAssistant is set to true here
	 * but never set back to false.
	 */
	private boolean comeFromVoice() {
		boolean iscomeFromVoice = false;
		if (TVAdapter.shouldShowMultiscreenSwitch()) {
			Intent intent = getIntent();
			if (intent != null && intent.getStringExtra("from") != null
					&& intent.getStringExtra("from").equals("voice")) {
				if (null != intent.getStringExtra("keyword")) {
					keywordFromVoice = intent.getStringExtra("keyword");
					if (!TextUtils.isEmpty(keywordFromVoice)) {
						iscomeFromVoice = true;
						isComeFromVoiceAssistant = true;
						Logger.d(TAG, "is come from voice assistant : "
								+ isComeFromVoiceAssistant);
					}
				}
			}
		}
		return iscomeFromVoice;
	}

	/**
	 * Order matters: preparePagerLayout finds the views and creates info, which initListener, the
	 * cursor animation and getResult all use. A voice launch goes straight to results; otherwise
	 * the input state is shown and hot keywords load in onResume.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.search_fragment_new);

		playHistoryService = new PlayHistoryService(mContext);

		searchHistoryDatabase = new SearchHistoryDatabase(mContext);

		isMultiScreen = isMultiScreen();

		preparePagerLayout();
		
		initListener();
		
		anim = AnimationUtils.loadAnimation(this, R.anim.search_edittext_cursor);
		cursor_iv.startAnimation(anim);

		if (comeFromVoice()) {
			changeState(STATE_SEARCH_RESULT);
			getResult(keywordFromVoice);

		} else {
			changeState(STATE_INPUT);
			isShowInput = true;
		}

		// The QR code image is fetched only in multiscreen mode, where the assistant tip panel
		// that displays it is shown.
		if (isMultiScreen) {
			getTvHelperInfoWithQRcode();
		}

	}

	/**
	 * Registers a scroll listener for a single device model, identified by Build.MODEL. When
	 * scrolling stops at the bottom it requests the page after info.ugcPageRequestedIndex.
	 * fromFilter is false, so the duplicate-request gate in excuteSearchResult applies.
	 */
	private void initListener() {
		if(Build.MODEL.equals("Philips Tudou PAD")) {
			search_result_scroll.setOnScrollListener(new XScrollView_search.OnScrollListener() {
				
				@Override
				public void onScrollStopped() {
					if(search_result_scroll.isAtBottom()) {
						excuteSearchResult(info.keywords, info.ugcPageRequestedIndex + 1, info.ob, info.filter, false, true);
					}
				}
			});
		}
	}

	private boolean isMultiScreen() {
		if (TVAdapter.shouldShowMultiscreenSwitch()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The tiny menu toggles focus into whichever keyword list is visible, but only while the edit
	 * text is visible, that is, in the input state.
	 */
	@Override
	protected void onCreateTinyMenu(BaseActivity.TinyMenu menu) {
		// 小菜单
		if (mListView_hot.getVisibility() == View.VISIBLE
				&& mSearchEdit.getVisibility() == View.VISIBLE) {
			switchFocus(mListView_hot);
		} else if (mListView_search.getVisibility() == View.VISIBLE
				&& mSearchEdit.getVisibility() == View.VISIBLE) {
			switchFocus(mListView_search);
		} else if (mGridView_hot_rl.getVisibility() == View.VISIBLE
				&& mSearchEdit.getVisibility() == View.VISIBLE) {
			switchFocus(mGridView_hot_rl);
		}
	}

	/**
	 * Scans the first keys.size() children of vg for focus. With 5 keys and 8 slots, only slots 0
	 * to 4 are checked. If none has focus, focus moves to the child at rightIndex; otherwise it
	 * goes back to the key pad, so repeated calls toggle between the list and the pad.
	 */
	public void switchFocus(ViewGroup vg) {
		int sum = keys.size();
		boolean hasFocus = false;

		for (int i = 0; i < sum; i++) {
			if (vg != null && vg.getChildAt(i) != null) {
				hasFocus = vg.getChildAt(i).hasFocus();
				if (hasFocus) {
					break;
				}
			}
		}

		if (!hasFocus) {
			if (null != vg && vg.getChildCount() > 0
					&& vg.getChildAt(rightIndex) != null) {
				vg.getChildAt(rightIndex).requestFocus();
			}
		} else {
			mInput.restoreFocus();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, because comeFromVoice reads its extras from getIntent.
		setIntent(intent);
		if (comeFromVoice()) {
			// isFromThis makes excuteSearchResult discard the previous keyword's albums, UGC rows
			// and paging state before the new request.
			isFromThis = true;
			if (state != STATE_SEARCH_RESULT) {
				changeState(STATE_SEARCH_RESULT);
			}
			getResult(keywordFromVoice);
		}
	}

	@Override
	protected void onResume() {
		// Hot keywords load once, only while in the input state; mHotKeywords stays null until a
		// non-empty list is parsed, so a failed load is retried on the next resume.
		if (null == mHotKeywords && state == STATE_INPUT) {
			getData4HotkeyWords();
		}
		// Keeps the edit text out of D-pad focus so navigation lands on the key pad;
		// openSoftInputFromWindow makes it focusable again when the soft keyboard is opened.
		if (mSearchEdit.isFocusable()) {
			mSearchEdit.setFocusable(false);
			mSearchEdit.clearFocus();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent arg2) {
		// After the settings request returns, the last submitted keyword is searched again from
		// page 1.
		if (requestCode == Youku.REQUEST_CODE_SETTING) {
			if (!TextUtils.isEmpty(lastSearch)) {
				getResult(lastSearch);
			}
		}
	}

	/**
	 * Binds mAlbums to the paged grid; the page size is the child count of each page layout, so it
	 * follows the layout XML.
	 */
	private void initUI3() {
		viewpager_result.setFocusView(mFocusView);
		viewpager_result.setPageSizeListener(new GridViewPager.PageSizeListener() {

			@Override
			public int getPageSize(ViewGroup viewGroup) {
				int pageSize = viewGroup.getChildCount();
				return pageSize;
			}
		});
		viewpager_result.setListener(new GridViewPager.Listener() {

			@Override
			public void setDataChanged(ViewGroup viewGroup, int positionInPage,
					int pageSize, int position) {
				if (mAlbums != null && mAlbums.size() > 0) {
					// Converts the page and slot into an absolute album index; with pageSize 6,
					// page 1 and slot 3 give 1 * 6 + 3 = 9.
					position = position * pageSize + positionInPage;
					final SearchResult.Result.Album show = mAlbums.get(position);

					SearchResult.Result.UGC tmpvideo = null;
					// The UGC at the same index is optional; an index past the end of mUGCs, or a
					// null list, is caught and leaves video null.
					try {
						tmpvideo = mUGCs.get(position);
					} catch (Exception e) {
						tmpvideo = null;
					}

					final SearchResult.Result.UGC video = tmpvideo;

					ViewGroup viewGroup2 = (ViewGroup) viewGroup
							.getChildAt(positionInPage % pageSize);
					viewGroup2.setVisibility(View.VISIBLE);

					NetworkImageView img_video = (NetworkImageView) viewGroup2
							.getChildAt(0);
					MarqueeTextView textView = (MarqueeTextView) viewGroup2
							.getChildAt(1);
					img_video.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String cid = "";
							if (show != null && show.cid != null
									&& !show.cid.equals("")) {
								cid = show.cid;
							}

							// The tag is set only once the cell has been bound below, so clicks on
							// unbound cells do nothing.
							if (v.getTag(R.id.search_list4History) != null) {
								if (Util.hasInternet()) {

									Intent intent = new Intent();
									// Albums with an album id open the detail screen; otherwise
									// the same-index UGC video is played, using its stored play
									// history if there is one.
									if (!TextUtils.isEmpty(show.albumid)) {

										intent.putExtra("showid", show.albumid);
										intent.setClass(mContext,
												DetailActivity.class);
										statSearchOpt("点击版权库搜索结果");

										Youku.startActivity(mContext, intent);
									} else {
										try {
											if (video != null) {
												PlayHistory ph = playHistoryService
														.getHistoryByvideoid(video.itemCode);
												// With no stored history, a fresh record starts
												// playback at point 0 with the video's id, title and
												// picture.
												if (ph == null) {
													ph = new PlayHistory();
													ph.setVideoid(video.itemCode);
													ph.setTitle(video.title);
													ph.setVideoinfo("");
													ph.setImg(video.picurl);
													ph.setPoint(0);
												}
												try {
													TVBaseActivity.PageRef ref = new TVBaseActivity.PageRef();
													ref.tag = "SEARCH_RESULT_VV";
													SearchActivity.this
															.setCurPageRef(ref);
													statSearchOpt("点击UGC搜索结果");
												} catch (Exception e) {
													e.printStackTrace();
												}
												Youku.goPlayer(mContext, ph,
														"搜索结果");
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} else {
									showNoNetworkCancelDialog();
								}
							}
						}
					});
					// The image is requested only while the tag is unset, so rebinding a cell does
					// not reload its picture; the tag also marks the cell as clickable above.
					if (img_video.getTag(R.id.search_list4History) == null) {

						img_video.setFadIn(false);
						img_video.setImageUrl(show.picurl, img_video.getWidth(),
								img_video.getHeight());
						img_video.setTag(R.id.search_list4History, position);
					}

					img_video.setOnFocusChangeListener(viewpager_result);
					img_video.setOnKeyListener(viewpager_result);
					textView.setText(show.title);
				}
			}
		});
		viewpager_result.setAdapter(mAlbums, R.layout.search_result_item_new,
				R.layout.gridviewpager_for_search);
		viewpager_result.setFocusLock(false, true, true, false);
	}

	/**
	 * Reports one analytics event named "SEARCH" with a single description entry; exceptions are
	 * caught so statistics cannot break the UI flow.
	 */
	private void statSearchOpt(String opt) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("操作描述", opt);
			Youku.umengStat(this, "SEARCH", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the current page of UGC items to a four-column table. If the last existing row is
	 * partly filled, its empty cells are filled first from the front of mUGCs. The rest are laid
	 * out in new rows.
	 */
	private void initUI4() {
		if (null != mUGCs && mUGCs.size() > 0) {
			int lastRow = layout_search_ugc.getChildCount();
			int lastVideoCount = mAllUGC.size();
			// With 10 videos already shown, offsetColumn is 2 and left is 2, so cells 2 and 3 of
			// the last row take the next two items.
			int offsetColumn = mAllUGC.size() % 4;
			int left = 4 - offsetColumn;
			if (offsetColumn > 0) {
				int position = 0;
				TableRow lastTr = (TableRow) layout_search_ugc
						.getChildAt(lastRow - 1);

				// fill the remaining cells of the last row, taking videos from the front of the list
				for (int i = 0; i < left; i++) {
					LinearLayout layout = (LinearLayout) lastTr
							.getChildAt(offsetColumn + i);
					// position is never advanced, so this test just checks that mUGCs still has
					// items; each filled cell removes its item so the new rows below start after
					// it.
					if (position < mUGCs.size()) {
						doSetVideo(layout, mUGCs.get(0), lastRow - 1,
								lastVideoCount + i);
						mUGCs.remove(0);
					} else {
						doSetVideo(layout, null, lastRow - 1, lastVideoCount
								+ i);
					}
				}
			}

			// Row count is the ceiling of items / 4: 18 items give 4 + 1 = 5 rows, and the last
			// row's two unused cells are made invisible.
			int offset = mUGCs.size() % 4 > 0 ? 1 : 0;
			int rowCount = (mUGCs.size() / 4) + offset;

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 0,
					(int) getResources().getDimension(R.dimen.px40));
			for (int i = 0; i < rowCount; i++) {
				TableRow tr = (TableRow) View
						.inflate(mContext, R.layout.tablerow_ugc, null);
				int count = tr.getChildCount();
				for (int j = 0; j < count; j++) {
					LinearLayout layout = (LinearLayout) tr.getChildAt(j);
					int position = i * 4 + j;
					if (position < mUGCs.size()) {
						doSetVideo(layout, mUGCs.get(position), lastRow + i,
								lastVideoCount + position);
					} else {
						doSetVideo(layout, null, lastRow + i, lastVideoCount
								+ position);
					}

				}
				layout_search_ugc.addView(tr, lp);
			}
			
			// With albums shown, the pager keeps focus while at most 32 videos are loaded; with no
			// albums, the UGC table is focused instead.
			if(hasResult) {
				if(mAllUGC.size() <= 32) {
					viewpager_result.requestFocus();
				}
			} else {
				if(!layout_search_ugc.hasFocus() && !hasResult) {
					layout_search_ugc.requestFocus();
				}
			}
		}
	}

	/**
	 * Fills one table cell, or hides it when video is null. Each non-null video is appended to
	 * mAllUGC here, so the order of calls defines mAllUGC's order. The position and row tags
	 * stored on the cell and its image are read back by the key and focus listeners below.
	 */
	private void doSetVideo(final LinearLayout layout, final SearchResult.Result.UGC video,
			final int row, final int position) {
		if (null == video) {
			layout.setVisibility(View.INVISIBLE);
		} else {

			mAllUGC.add(video);
			layout.setVisibility(View.VISIBLE);
			layout.setBackgroundResource(R.drawable.background_youku_channel_module_item);
			layout.setClickable(true);
			layout.setFocusable(true);
			layout.setTag(video);
			UGCImageView img_video = (UGCImageView) layout
					.findViewById(R.id.thumb);

			TextView totalTime = (TextView) layout
					.findViewById(R.id.total_time);
			TextView title = (TextView) layout.findViewById(R.id.title);
			TextView playCount = (TextView) layout.findViewById(R.id.play_time);
			title.setText(video.title);

			// Digit-only play counts are grouped with English separators, so "1234567" becomes
			// "1,234,567"; missing or non-digit values show "0".
			if (!TextUtils.isEmpty(video.playtimes)
					&& TextUtils.isDigitsOnly(video.playtimes)) {
				playCount.setText(NumberFormat.getInstance(Locale.ENGLISH)
						.format(Long.parseLong(video.playtimes)));
			} else {
				playCount.setText("0");
			}

			totalTime
					.setText(YoukuUtil.formatTime(Long.parseLong(video.totaltime)));
			layout.setTag(R.id.search_list4History, position);
			layout.setTag(R.id.search_ugc_row_index, row);
			img_video.setTag(R.id.search_list4History, position);
			img_video.setTag(R.id.search_ugc_row_index, row);
			img_video.setTag(R.id.search_ugc_image_url, video.picurl);
			// UGCImageView takes its URL from the search_ugc_image_url tag, so that tag must be
			// set before requestImage and before saveMemory later removes or re-requests the
			// picture.
			img_video.requestImage();
			
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag(R.id.search_list4History) != null) {

						if (Util.hasInternet()) {
							try {
								PlayHistory ph = playHistoryService
										.getHistoryByvideoid(video.itemCode);

								if (ph == null) {
									ph = new PlayHistory();
									ph.setVideoid(video.itemCode);
									ph.setTitle(video.title);
									ph.setVideoinfo("");
									ph.setImg(video.picurl);
									ph.setPoint(0);
									ph.setTotal_pv(video.playtimes);
								}
								statSearchOpt("点击UGC搜索结果");
								Youku.goPlayer(mContext, ph, "搜索结果");
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							showNoNetworkCancelDialog();
						}
					}
				}
			});
			// Keeps vertical D-pad movement inside the table. Moving up from row 0 falls through
			// to default handling, so focus can leave upward. Moving down from the last row is
			// consumed. Other moves are consumed when FocusFinder finds no next view or finds
			// something other than a cell layout.
			layout.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (v instanceof LinearLayout) {
						int rowIndex = (Integer) v
								.getTag(R.id.search_ugc_row_index);
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
							// Before focus moves, images two rows away are loaded or released so
							// only a small band of rows holds bitmaps.
							saveMemory(rowIndex, keyCode);
							if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
								if (rowIndex == 0) {

								} else {
									View nextUp = FocusFinder.getInstance()
											.findNextFocus(layout_search_ugc,
													layout, View.FOCUS_UP);
									if (null == nextUp) {
										return true;
									} else {
										if (nextUp instanceof LinearLayout) {

										} else {
											return true;
										}
									}
								}
							} else {
								int rowCount = layout_search_ugc.getChildCount();
								if (rowIndex == rowCount - 1) {
									return true;
								} else {
									View nextDown = FocusFinder.getInstance()
											.findNextFocus(layout_search_ugc,
													layout, View.FOCUS_DOWN);
									if (null == nextDown) {
										return true;
									}
									if (nextDown instanceof LinearLayout) {

									} else {
										return true;
									}
								}
							}
						}
					}

					return false;
				}
				
			});
			// Requests the next page when a cell in one of the last two rows gains focus and fewer
			// than totalCount videos are loaded. With 5 rows, focus in row 3 or 4 triggers it.
			// Repeated triggers are filtered by the hasRequestedPage gate in excuteSearchResult.
			layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						int index = (Integer) v
								.getTag(R.id.search_list4History);
						int rowIndex = (Integer) v
								.getTag(R.id.search_ugc_row_index);
						if (hasFocus) {

							if (mAllUGC.size() < info.totalCount) {
								int count = layout_search_ugc.getChildCount();
								if (rowIndex >= count - 2 && !searchResultIsFinished) {
									excuteSearchResult(info.keywords, info.ugcPageRequestedIndex + 1, info.ob, info.filter, false, true);
								}
							}
						} else {
							mFocusView.focusView = v;
							mFocusView.selectIndex = index;
						}
					}
				}
			});
		}
	}
	
	/**
	 * Keeps a window of decoded thumbnails around the focused row. Moving down from row r releases
	 * row r - 2 and loads row r + 2; moving up loads r - 2 and releases r + 2. For example, down
	 * from row 5 releases row 3 and loads row 7. The "> 0" tests mean row 0 is never released or
	 * reloaded here.
	 */
	private void saveMemory(int rowIndex, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			int prevRow = rowIndex - 2;
			if (prevRow > 0) {
				TableRow tr = (TableRow) layout_search_ugc.getChildAt(prevRow);
				for (int i = 0; i < tr.getChildCount(); i++) {
					UGCImageView image = (UGCImageView) tr
							.getChildAt(i).findViewById(R.id.thumb);
					image.removeImage();
				}
			}

			int nextRow = rowIndex + 2;
			if (nextRow < layout_search_ugc.getChildCount()) {
				TableRow tr = (TableRow) layout_search_ugc.getChildAt(nextRow);
				for (int i = 0; i < tr.getChildCount(); i++) {
					UGCImageView image = (UGCImageView) tr
							.getChildAt(i).findViewById(R.id.thumb);
					image.requestImage();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (rowIndex != 0) {
				int nextRow = rowIndex - 2;
				if (nextRow > 0) {
					TableRow tr = (TableRow) layout_search_ugc
							.getChildAt(nextRow);
					for (int i = 0; i < tr.getChildCount(); i++) {
						UGCImageView image = (UGCImageView) tr
								.getChildAt(i).findViewById(R.id.thumb);
						image.requestImage();
					}
				}

				int prevRow = rowIndex + 2;
				if (prevRow < layout_search_ugc.getChildCount()) {
					TableRow tr = (TableRow) layout_search_ugc
							.getChildAt(prevRow);
					for (int i = 0; i < tr.getChildCount(); i++) {
						UGCImageView image = (UGCImageView) tr
								.getChildAt(i).findViewById(R.id.thumb);
						image.removeImage();
					}
				}
			}
		}
	}

	/**
	 * Shows the opaque loading layer, then fetches and parses the hot keyword list. A non-empty
	 * list becomes mHotKeywords, and its titles go to initListView, which trims them to the
	 * visible slot count. A null keyword list shows the no-network dialog, whose cancel handler
	 * hides loading.
	 */
	private void getData4HotkeyWords() {
		loading(false);
		HttpRequestManager httpRequestTask = new HttpRequestManager<HotKeywords>();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getHotKeywords());
		httpRequestTask.request(httpIntent,
				new IHttpRequest.IHttpRequestCallBack() {
					@Override
					public void onSuccess(
							HttpRequestManager httpRequestManager) {
						try {
							HotKeywords hotKeywords = JSON.parseObject(
									httpRequestManager.getDataString(),
									HotKeywords.class);
							if (hotKeywords == null) {
								return;
							}

							if (hotKeywords.keyword != null) {								
								if (null != hotKeywords
										&& hotKeywords.keyword.size() > 0
										&& hotKeywords.keyword != null) {
									mHotKeywords = hotKeywords;

									List<String> hotwords = new ArrayList<String>();
									for (HotKeywords.HotWord hot : mHotKeywords.keyword) {
										hotwords.add(hot.title);
									}
									initListView(hotwords, mListView_hot);
								} else {
									Logger.d(TAG, "---HotkeyWordsService : null");
								}
								loadingFinish();
							} else {
								showNoNetworkCancelDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							showNoNetworkCancelDialog();
							loadingFinish();
						}
					}

					@Override
					public void onFailed(String failReason) {
						showNoNetworkCancelDialog();

						loadingFinish();
					}
				});
	}

	/**
	 * Raises the loading layer and blocks Back through mReturnKeyEvent. The transparent variant,
	 * used for paging and filter requests, also hides itself after 5 seconds. The opaque variant
	 * stays until loadingFinish is called.
	 */
	private void loading(boolean isTransparency) {
		mReturnKeyEvent = true;
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			if (isTransparency) {
				mLoadingLayout.setBackgroundDrawable(null);
				mLoadingLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingFinish();
					}
				}, 5 * 1000);
			} else {
				mLoadingLayout.setBackgroundResource(R.drawable.bg_tudou);
			}
		}
	}

	private void loadingFinish() {
		mReturnKeyEvent = false;

		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets the page reference, looks up every view, measures page sizes by inflating item layouts
	 * and counting their children, and wires the key pad and edit-text listeners. It also creates
	 * mAllUGC and info, which any search call needs.
	 */
	private void preparePagerLayout() {

		try {
			TVBaseActivity.PageRef ref = new TVBaseActivity.PageRef();
			ref.tag = "SEARCH_RESULT_VV";
			this.setCurPageRef(ref);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mLoadingLayout = (RelativeLayout) findViewById(R.id.loading);

		viewpager_result = (GridViewPager4Search) findViewById(R.id.result_pager);
		viewpager_result
				.setScrollEventHandler(new GridViewPager4Search.ScrollEventHandler() {
					@Override
					public void onScrollToTop() {
						if (layout_search_result.getVisibility() == View.VISIBLE
								&& search_result_scroll.getScrollY() > search_result_scroll
										.getTop()) {
							search_result_scroll.scrollToTop();
						}
					}
				});

		layout_assistant = (LinearLayout) findViewById(R.id.voice_assistant_tip_ll);
		mGridView_hot_rl = (RelativeLayout) findViewById(R.id.voice_assistant_tip_gv);
		mTv_tip_one = (TextView) findViewById(R.id.voice_assistant_tip_ll_tip_one);
		mTv_tip_two = (TextView) findViewById(R.id.voice_assistant_tip_ll_tip_two);
		mVoice_assistant_qrcode_iv = (ImageView) findViewById(R.id.voice_assistant_qrcode_iv);
		mVoice_assistant_qrcode_ll = (LinearLayout) findViewById(R.id.voice_assistant_qrcode_ll);

		cursor_ll = (LinearLayout) findViewById(R.id.cursor_ll);
		cursor_tv = (TextView) findViewById(R.id.cursor_tv);
		cursor_iv = (ImageView) findViewById(R.id.cursor_iv);

		SpannableStringBuilder ssb = new SpannableStringBuilder(
				getResources().getString(R.string.search_too_tierd_to_voice_search));
		ForegroundColorSpan whiteSpan = new ForegroundColorSpan(
				Color.parseColor("#FF6600"));
		// Colors characters 5 through 8 of the tip string orange; the indices depend on the string
		// resource's text.
		ssb.setSpan(whiteSpan, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTv_tip_one.setText(ssb);

		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup layout = (ViewGroup) inflater.inflate(
				R.layout.search_result_item, null);
		mPageSizeResult = layout.getChildCount();

		layout = (ViewGroup) inflater.inflate(
				R.layout.search_video_pager_item, null);
		mPageSizeUGC = layout.getChildCount();
		
		mSearchEdit = (EditText) findViewById(R.id.auto_Text_search);
		mSearchImg = (ImageView) findViewById(R.id.auto_Text_search_img);
		mSearchResultTitle = (TextView) findViewById(R.id.search_result_title);
		mSearchResultTitle1 = (TextView) findViewById(R.id.search_result_title1);
		mSearchFilter = (LinearLayout) findViewById(R.id.search_filter);
		mSearchResultTitle2 = (TextView) findViewById(R.id.search_result_title2);
		searchResultTopString = (TextView) findViewById(R.id.search_result_top_string);
		mSearchEmptyText = (TextView) findViewById(R.id.tv_search_empty);
		search_result_scroll = (XScrollView_search) findViewById(R.id.search_result_scroll);
		layout_search_hotkeywords = (ViewGroup) findViewById(R.id.layout_search_hotkeywords);
		layout_search_result = (ViewGroup) findViewById(R.id.layout_search_result);
		layout_search_ugc = (ViewGroup) findViewById(R.id.layout_search_ugc);

		all_people_search = (TextView) findViewById(R.id.all_people_search);
		searchTitle = (TextView) findViewById(R.id.page_title_text);
		mInput = (InputKeys) findViewById(R.id.searh_input_keys);
		mInput.setKeyFunctionHandler(new InputKeys.KeyFunctionListener() {

			// The search key runs search only when online; search itself rejects blank text.
			@Override
			public void onSearchClicked() {
				String keywords = mSearchEdit.getText().toString();
				if (Util.hasInternet()) {
					statSearchOpt("搜索关键字");
					search(keywords);
				} else {
					showNoNetworkCancelDialog();
				}
			}

			@Override
			public void onOtherKeyClicked(String s) {
				String keywords = mSearchEdit.getText().toString();
				// Appends only while the text is shorter than 15 characters, so the length stops
				// growing once it reaches 15. cursor_tv mirrors the edit text for the on-screen
				// cursor display.
				if (keywords.length() < 15) {
					keywords += s;
					mSearchEdit.setText(keywords);
					cursor_tv.setText(keywords);
				}
			}

			@Override
			public void onDeleteClicked() {
				String keywords = mSearchEdit.getText().toString();
				// Removes the last character only when the text has a non-blank character.
				if (!TextUtils.isEmpty(keywords.trim())) {
					String newKeyWords = keywords.substring(0,
							keywords.length() - 1);
					mSearchEdit.setText(newKeyWords);
					cursor_tv.setText(newKeyWords);
				}
			}

			@Override
			public void onClearClicked() {
				mSearchEdit.setText("");
				cursor_tv.setText("");
				rightIndex = 0;
			}

			@Override
			public void onChineseClicked() {
				statSearchOpt("软键盘-中文");
				openSoftInputFromWindow(SearchActivity.this, mSearchEdit);
			}

			@Override
			public void onBlankClicked() {
				String keywords = mSearchEdit.getText().toString();
				// A space is appended only after some non-blank text, so the field cannot start
				// with spaces from the pad.
				if (!TextUtils.isEmpty(keywords.trim())) {
					String newKeyWords = keywords + " ";
					mSearchEdit.setText(newKeyWords);
					cursor_tv.setText(newKeyWords);
				}
			}
		});

		mListView_search = (LinearLayout) findViewById(R.id.listview_search);
		mListView_hot = (LinearLayout) findViewById(R.id.listview_hot);
				
		mSearchEmptyText.setVisibility(View.GONE);
		layout_search_hotkeywords.setVisibility(View.VISIBLE);
		layout_search_result.setVisibility(View.INVISIBLE);
		layout_search_ugc.setVisibility(View.INVISIBLE);

		mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the cursor moves to the end of the text; on losing focus the soft
				// keyboard is hidden.
				if (hasFocus) {
					Editable etable = mSearchEdit.getText();
					int position = etable.length();
					if (etable.length() > 0) {
						Selection.setSelection(etable, position);
					}
				} else {
					hideSoftInputFromWindow(mContext, v);
				}
			}
		});

		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The IME search action submits the text; any other action parks key-pad focus on
				// its search key. Returning true consumes every action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					if (Util.hasInternet()) {
						search(mSearchEdit.getText().toString());
						statSearchOpt("搜索关键字");
						hideSoftInputFromWindow(mContext, v);
					} else {
						showNetworkErrorDialog();
					}
				} else {
					mInput.saveFocus(mInput.getSearchKey());
				}
				return true;
			}
		});
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable str) {
				// Non-blank text fetches suggestions and shifts the cursor image right by px5.
				// Blank text shows the hot list, or the assistant grid in multiscreen mode.
				// Offline, the hot list is shown whatever the text.
				String s = str.toString().trim();
				if (Util.hasInternet()) {
					if (!TextUtils.isEmpty(s)) {
						excuteGetSuggestKeyWords(s);

						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor_iv
								.getLayoutParams();
						lp.setMargins(
								(int) getResources().getDimension(R.dimen.px5),
								0, 0, 0);
					} else {
						all_people_search.setText(R.string.all_people_search);
						setListVisible(mListView_hot, true, isMultiScreen);

						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor_iv
								.getLayoutParams();
						lp.setMargins(0, 0, 0, 0);
					}
				} else {
					setListVisible(mListView_hot, true, isMultiScreen);
				}
			}
		});
		mSearchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// D-pad down from the edit text records the key pad's search key as the focus to
				// restore.
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					mInput.saveFocus(mInput.getSearchKey());
				}
				return false;
			}
		});

		// Alpha 25 of 255 makes the title about 10% opaque white.
		searchTitle.setTextColor(Color.argb(25, 255, 255, 255));
		searchTitle.setText(getString(R.string.lib_menu_search));
		
		mAllUGC = new ArrayList<SearchResult.Result.UGC>();
		info = new SearchInfos();
	}

	/**
	 * In multiscreen mode the hot keywords use the assistant grid and tip panel in place of both
	 * lists. Otherwise only the given list is shown. The list top and bottom flags are reset each
	 * time.
	 */
	private void setListVisible(LinearLayout view, boolean isHot,
			boolean isMultiScreen) {
		if (isHot && isMultiScreen) {
			mListView_hot.setVisibility(View.INVISIBLE);
			mListView_search.setVisibility(View.INVISIBLE);
			layout_assistant.setVisibility(View.VISIBLE);
			mGridView_hot_rl.setVisibility(View.VISIBLE);
		} else {
			mListView_hot.setVisibility(View.INVISIBLE);
			mListView_search.setVisibility(View.INVISIBLE);

			layout_assistant.setVisibility(View.INVISIBLE);
			mGridView_hot_rl.setVisibility(View.INVISIBLE);

			view.setVisibility(View.VISIBLE);
		}
		listBottom = false;
		listTop = false;
	}
	
	/**
	 * Deselects every child of each non-null container, then selects v. A time click passes a null
	 * sort container and a sort click a null time container, so the other group's choice is kept.
	 * In that case the "all" button is deselected. Passing both containers, as the "all" path
	 * does, clears everything.
	 */
	private void setFilterSelect(View v, ViewGroup timeContainer, ViewGroup sortContainer) {
		if(timeContainer != null) {
			for(int i = 0; i < timeContainer.getChildCount(); i ++) {
				View child = timeContainer.getChildAt(i);
				
				if(child.isSelected()) {
					child.setSelected(false);
				}
			}
		}
		
		if(sortContainer != null) {
			for(int i = 0; i < sortContainer.getChildCount(); i ++) {
				View child = sortContainer.getChildAt(i);
				
				if(child.isSelected()) {
					child.setSelected(false);
				}
			}
		}
		v.setSelected(true);
		if(timeContainer == null || sortContainer == null) {
			mSearchFilter.findViewById(R.id.search_filter_all).setSelected(false);
		}
	}
	
	/**
	 * Resets the filter bar so only the "all" button is selected.
	 */
	private void cleanFilterViewState() {
		final LinearLayout timeContainer = (LinearLayout) mSearchFilter.findViewById(R.id.filter_time_container);
		final LinearLayout sortContainer = (LinearLayout) mSearchFilter.findViewById(R.id.filter_sort_container);

		setFilterSelect(mSearchFilter.findViewById(R.id.search_filter_all), timeContainer, sortContainer);
	}

	/**
	 * Builds the filter buttons from a search result once: only while both containers are empty.
	 * Later responses leave the existing buttons as they are. Only the first filter entry whose
	 * cat is "timescope" produces time buttons. Each click clears loaded UGC, stores the choice in
	 * info and requests page 1 with fromFilter true, bypassing the paging gate.
	 */
	private void initSearchFilter(final SearchResult.Result results) {
		if(results != null) {
		final LinearLayout timeContainer = (LinearLayout) mSearchFilter.findViewById(R.id.filter_time_container);
		final LinearLayout sortContainer = (LinearLayout) mSearchFilter.findViewById(R.id.filter_sort_container);
		
			if(timeContainer.getChildCount() <= 0 && sortContainer.getChildCount() <= 0) {
				mSearchFilter.findViewById(R.id.search_filter_all).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clearing with swapAllData true resets both sort and filter, and the
						// request below passes null for them.
						cleanUgcDatas(null, true);
						setFilterSelect(v, timeContainer, sortContainer);
						searchResultIsFinished = false;
						excuteSearchResult(info.keywords, info.ugcPageRequestedIndex, null, null, true, true);
					}
				});
				
				mSearchFilter.findViewById(R.id.search_filter_all).setOnKeyListener(new View.OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Up is consumed on the "all" button. Right is consumed while no result
						// section is visible, because there is nothing to move to.
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
								&& layout_search_result.getVisibility() != View.VISIBLE
								&& layout_search_ugc.getVisibility() != View.VISIBLE) {
							return true;
						}
						return false;
					}
				});
				
				if(results.filter != null) {
					int i = 0;
					for(i = 0; i < results.filter.size(); i ++) {
						SearchResult.Result.Filter f = results.filter.get(i);
						if(f.cat.equals("timescope")) {
							timeContainer.removeAllViews();
							for(int j = 0; j < f.items.size(); j ++) {
								TextView tv = new TextView(this);
								tv.setText(f.items.get(j).title);
								tv.setTextColor(getResources().getColorStateList(R.color.filter_reset_color));
								tv.setFocusable(true);
								
								if(!Build.MODEL.equals("Philips Tudou PAD")) {
									// Text size is 36 or 24 adapted pixels, depending on the
									// device model string.
									tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Youku.getAdpterInt(36));
								} else {
									tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Youku.getAdpterInt(24));
								}
								
								tv.setTag(f.items.get(j).value);
								tv.setBackgroundResource(R.drawable.ugc_filter_search);
								tv.setIncludeFontPadding(false);
								tv.setPadding((int)getResources().getDimension(R.dimen.px30), (int)getResources().getDimension(R.dimen.px5), 0, (int)getResources().getDimension(R.dimen.px5));
								tv.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Keeps the current sort while replacing the time filter;
										// cleanUgcDatas has just reset ugcPageRequestedIndex to 1,
										// so the request starts from page 1.
										cleanUgcDatas(null, false);
										setFilterSelect(v, timeContainer, null);
										
										info.filter = v.getTag().toString();
										searchResultIsFinished = false;
										excuteSearchResult(info.keywords, info.ugcPageRequestedIndex, info.ob, info.filter, true, true);
										
										TextView text = (TextView) v;
										statSearchOpt("点击时长：" + text.getText().toString());
									}
								});
								
								tv.setOnKeyListener(new View.OnKeyListener() {
									
									@Override
									public boolean onKey(View v, int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
												&& layout_search_result.getVisibility() != View.VISIBLE
												&& layout_search_ugc.getVisibility() != View.VISIBLE) {
											return true;
										}
										return false;
									}
								});
								
								LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
								
								if(lp == null) {
									lp = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.px290), LinearLayout.LayoutParams.WRAP_CONTENT);
								}
								
								lp.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px10), (int)getResources().getDimension(R.dimen.px30));
								timeContainer.addView(tv, lp);
							}
							break;
						}
					}
					
					if(results.sort != null) {
						sortContainer.removeAllViews();
						for(i = 0; i < results.sort.size(); i ++) {
							TextView tv = new TextView(this);
							tv.setText(results.sort.get(i).title);
							tv.setTextColor(getResources().getColorStateList(R.color.filter_reset_color));
							tv.setFocusable(true);
							
							if(!Build.MODEL.equals("Philips Tudou PAD")) {
								tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Youku.getAdpterInt(36));
							} else {
								tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Youku.getAdpterInt(24));
							}
							
							tv.setTag(results.sort.get(i).value);
							// The index tag lets the key listener find the last sort button
							// without searching the container.
							tv.setTag(R.id.search_filter_order_index, i);
							
							tv.setBackgroundResource(R.drawable.ugc_filter_search);
							tv.setIncludeFontPadding(false);
							tv.setPadding((int)getResources().getDimension(R.dimen.px30), (int)getResources().getDimension(R.dimen.px5), 0, (int)getResources().getDimension(R.dimen.px5));
							tv.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									cleanUgcDatas(null, false);
									info.ob = v.getTag().toString();
									setFilterSelect(v, null, sortContainer);
									searchResultIsFinished = false;
									excuteSearchResult(info.keywords, info.ugcPageRequestedIndex, info.ob, info.filter, true, true);
									TextView text = (TextView) v;
									statSearchOpt("点击排序" + text.getText().toString());
								}
							});
							
							tv.setOnKeyListener(new View.OnKeyListener() {
								
								@Override
								public boolean onKey(View v, int keyCode, KeyEvent event) {
									int index = (Integer) v.getTag(R.id.search_filter_order_index);
									// Down on the last sort button is consumed so focus stays in
									// the filter column.
									if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
										if (index == results.sort.size() - 1) {
											return true;
										}
									} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
											&& layout_search_result.getVisibility() != View.VISIBLE
											&& layout_search_ugc.getVisibility() != View.VISIBLE) {
										return true;
									}
									return false;
								}
							});
							
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
							
							if(lp == null) {
								lp = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.px290), LinearLayout.LayoutParams.WRAP_CONTENT);
							}
							
							lp.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px10), (int)getResources().getDimension(R.dimen.px30));
							
							// Every sort button except the last gets a bottom margin.
							if(i < results.sort.size() - 1) {
								sortContainer.addView(tv, lp);
							} else {
								lp.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px10), 0);
								sortContainer.addView(tv, lp);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Fetches suggestions for the typed text. A reply is shown only if the keyword it echoes has
	 * the same length as the current text with trailing blanks removed. This drops replies to
	 * older text: with "abc " on screen the target length is 3, so a reply for "ab" is ignored.
	 */
	private void excuteGetSuggestKeyWords(String keywords) {
		HttpRequestManager httpTask = new HttpRequestManager<SuggestKeywords>();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getSuggestKeywords(keywords));
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				try {
					SuggestKeywords suggestKeywords = JSON.parseObject(httpRequestManager.getDataString(), SuggestKeywords.class);
					if (suggestKeywords != null) {
						List<String> keyWords = new ArrayList<String>();
						SuggestKeywords.Result.Suggest Suggest1;
						for (int i = 0; i < suggestKeywords.dropWordResult.dropWords.size(); i++) {
							Suggest1 = suggestKeywords.dropWordResult.dropWords.get(i);
							keyWords.add(Suggest1.toString());
						}
						String keyword = mSearchEdit.getText().toString();
						if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(suggestKeywords.keyword) && 
								calStringLengthWithoutEndBlank(keyword) == suggestKeywords.keyword.length()) {
							initListView(keyWords, mListView_search);
						}
					} else {
						Logger.d(TAG, "---Search4AutoCompleteService : null");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.d(TAG, "---Search4AutoCompleteService : null");
				}
			}

			@Override
			public void onFailed(String failReason) {
				Logger.d(TAG, "---Search4AutoCompleteService : null");
			}
		});
	}

	/**
	 * Texts shorter than two characters keep their raw length, so " " counts as 1.
	 */
	public int calStringLengthWithoutEndBlank(String keyword) {
		return keyword.length() < 2 ? keyword.length()
				: getStringWithoutEndBlank(keyword).length();
	}

	/**
	 * Strips trailing spaces but always keeps the first character: "ab  " gives "ab", "a   " gives
	 * "a" and "    " gives " ".
	 */
	public String getStringWithoutEndBlank(String keyword) {
		if (keyword.length() >= 2) {
			String temp = keyword;
			int length = temp.length();
			for (int i = length; i >= 2; i--) {
				if (temp.substring(i - 1, i).equals(" ")) {
					temp = temp.substring(0, i - 1);
				} else {
					break;
				}
			}
			keyword = temp;
		}
		return keyword;
	}

	/**
	 * Switches visibility between the two screens. Entering input clears the result titles and
	 * drops the album, UGC and filter lists. Entering results shows each section according to
	 * hasResult and hasUGC and resets the filter bar. state is written last, after the views are
	 * switched.
	 */
	private void changeState(int newState) {
		if (newState == STATE_INPUT) {
			search_result_scroll.setVisibility(View.INVISIBLE);
			mSearchEmptyText.setVisibility(View.INVISIBLE);

			mSearchEdit.setVisibility(View.VISIBLE);
			cursor_ll.setVisibility(View.VISIBLE);

			mSearchImg.setVisibility(View.VISIBLE);
			mInput.setVisibility(View.VISIBLE);
			layout_search_hotkeywords.setVisibility(View.VISIBLE);
			mSearchFilter.setVisibility(View.INVISIBLE);
			searchTitle.setVisibility(View.VISIBLE);
			searchResultTopString.setVisibility(View.GONE);

			mSearchResultTitle.setText("");
			mSearchResultTitle1.setText("");
			mSearchResultTitle2.setText("");
			searchResultTopString.setText("");

			mAlbums = null;
			mUGCs = null;
			mFilter = null;
			
		} else {
			search_result_scroll.setVisibility(View.VISIBLE);
			layout_search_result.setVisibility(hasResult ? View.VISIBLE : View.GONE);
			if(hasUGC) {
				layout_search_ugc.setVisibility(View.VISIBLE);
			} else {
				// The UGC section stays visible when hasUGC is false if a page beyond the first
				// has already been shown, so the rows already loaded stay on screen.
				if(info != null && info.ugcPageRequestedIndex > 1) {
					layout_search_ugc.setVisibility(View.VISIBLE);
				} else {
					layout_search_ugc.setVisibility(View.GONE);
				}
			}
			mSearchFilter.setVisibility(View.VISIBLE);
			mSearchEmptyText.setVisibility(View.VISIBLE);

			mSearchEdit.setVisibility(View.INVISIBLE);
			cursor_ll.setVisibility(View.INVISIBLE);

			mSearchImg.setVisibility(View.INVISIBLE);
			mInput.setVisibility(View.INVISIBLE);
			layout_search_hotkeywords.setVisibility(View.INVISIBLE);
			searchTitle.setVisibility(View.INVISIBLE);
			searchResultTopString.setVisibility(View.VISIBLE);

			cleanFilterViewState();
		}
		state = newState;
	}
	
	/**
	 * Empties the UGC table and mAllUGC and sets the page index back to 1. swapAllData also drops
	 * sort and filter. The keyword is replaced only by a non-empty value, so passing null keeps
	 * the current one.
	 */
	private synchronized void cleanUgcDatas (String keywords, boolean swapAllData) {
		mAllUGC.clear();
		if(swapAllData) {
			info.filter = null;
			info.ob = null;
		}
		layout_search_ugc.removeAllViews();
		info.ugcPageRequestedIndex = 1;
		if(!TextUtils.isEmpty(keywords)) {
			info.keywords = keywords;
		}
		 
		mSearchResultTitle2.setText("");
	}
	
	/**
	 * Joins the quoted keyword, three spaces, the album count and "/" plus the video count. For
	 * example, with title "\"cat\"" (5 characters), characters 0 to 4 are white and the rest
	 * #BBBBBB. Missing parts are skipped along with their separators.
	 */
	private CharSequence getSearchResultTopString() {

        StringBuilder sb = new StringBuilder();
        String str1 = mSearchResultTitle.getText().toString();
        String str2 = mSearchResultTitle1.getText().toString();
        String str3 = mSearchResultTitle2.getText().toString();
        if(!TextUtils.isEmpty(str1)) {
            sb.append(str1);
            sb.append("   ");
        }
        if(!TextUtils.isEmpty(str2)) {
        	sb.append(str2);
        	if(!TextUtils.isEmpty(str3)) {
        		sb.append("/");
        		sb.append(str3);
        	}
        } else if(!TextUtils.isEmpty(str3)) {
        	   sb.append(str3);
        }
        SpannableString ss = new SpannableString(sb.toString());
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, mSearchResultTitle.getText().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#BBBBBB")), mSearchResultTitle.getText().length(), ss.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       return ss;
    }

	/**
	 * Drops backgrounds and clears the cached lists to release memory, then asks the VM to collect
	 * garbage.
	 */
	public void onDestroy() {
		super.onDestroy();

		if (layoutBg != null) {
			layoutBg.setBackgroundDrawable(null);
			layoutBg = null;
		}
		if (mLoadingLayout != null) {
			mLoadingLayout.setBackgroundDrawable(null);
			mLoadingLayout = null;
		}

		if (mSearchHistory != null) {
			Youku.clearList(mSearchHistory);
		}
		if (mHotKeywords != null) {
			Youku.clearList(mHotKeywords.keyword);
		}

		if (mAlbums != null) {
			Youku.clearList(mAlbums);
		}
		if (mUGCs != null) {
			Youku.clearList(mUGCs);
		}
		System.gc();
	}

	/**
	 * Handles only the first Back press, with no repeats. It is swallowed while loading, and
	 * closes the soft keyboard and loading layer if open. In the results state it returns to input
	 * unless the screen came from a voice intent and the input state was never shown; that case
	 * falls through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			if (mReturnKeyEvent) {
				return true;
			}

			if (isKeyBoardOpen) {
				hideSoftInputFromWindow(mContext, mSearchEdit);
			}
			if (mLoadingLayout.getVisibility() == View.VISIBLE) {
				loadingFinish();
			}

			if (state == STATE_SEARCH_RESULT
					&& (isShowInput || isFromThis || !isComeFromVoiceAssistant)) {
				clearListViewFocus();
				showInputLayout();
				if (isFromThis) {
					isFromThis = false;
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * changeState runs before cleanUgcDatas, which sets the page index to 1. The index is then
	 * forced to 0 so the next page-1 request passes the paging gate, because 1 - 0 == 1. backFocus
	 * then returns focus to the keyword that started the search.
	 */
	private void showInputLayout() {
		searchResultIsFinished = false;
		changeState(STATE_INPUT);
		cleanUgcDatas(info.keywords, true);
		info.totalCount = 0;
		info.ugcPageRequestedIndex = 0;
		backFocus();
	}

	/**
	 * Blank input clears the field and shows a hint instead of searching. Otherwise the keyword is
	 * stored in search history, and the key pad gets focus back. The search runs, and the keyword
	 * is kept as lastSearch for retry and for the settings return.
	 */
	private synchronized void search(String keywords) {
		
		if (null == keywords || "".equals(keywords.trim())) {
			mSearchEdit.setText("");
			cursor_tv.setText("");
			mSearchEdit.setHint(Youku.getStr(R.string.tell_input_empty));
		} else {
			searchHistoryDatabase.insert(keywords);
			mInput.restoreFocus();

			getResult(keywords);
			lastSearch = keywords;
		}
	}

	/**
	 * Always requests page 1 with the current sort and filter; after showInputLayout both are
	 * null.
	 */
	private void getResult(final String keywords) {

		if (Util.hasInternet()) {
			excuteSearchResult(keywords, 1, info.ob, info.filter, false, false);
		} else {
			showNoNetworkCancelDialog();
		}
	}

	/**
	 * Requests one page of results and merges it into the screen. fromFilter requests skip the
	 * gate below. Others are allowed only when page is exactly one past the last loaded page and
	 * no request is pending. With index 2, page 3 is sent once; repeated triggers return early
	 * until the response clears hasRequestedPage. A voice restart (isFromThis) instead resets all
	 * search state first.
	 */
	private void excuteSearchResult(final String keywords, final int page,
			final String ob, final String filter, boolean fromFilter, boolean isTransparentLoading) {
		if (!Util.hasInternet()) {
			showNoNetworkCancelDialog();
			return;
		}

		if (!fromFilter) {
			if (!isFromThis) {
				if(page - info.ugcPageRequestedIndex == 1 && !hasRequestedPage) {
					hasRequestedPage = true;
				} else {
					return;
				}
			} else {
				// A voice restart discards albums, UGC rows, sort and filter, and starts info over
				// from page 0, so the page-1 request counts as the next page.
				mAlbums = null;
				mUGCs = null;
				mFilter = null;
				info = new SearchInfos();
				cleanUgcDatas(keywords, true);
				info.ugcPageRequestedIndex = 0;

				hasRequestedPage = true;

				isFromThis = false;
			}
		} 

		loading(isTransparentLoading);
		Log.d("search_ugc_page", page + "");
		HttpRequestManager httpTask = new HttpRequestManager<SearchResult>();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getSearchResult(
				keywords, page, ob, filter));
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

			@Override
			public void onSuccess(
					HttpRequestManager httpRequestManager) {
				try {
					SearchResult searchResult = JSON.parseObject(
							httpRequestManager.getDataString(),
							SearchResult.class);
					// A non-success status clears the pending flag so paging can retry; the
					// current results stay as they are.
					if (searchResult == null
							|| !("success").equals(searchResult.status)) {
						loadingFinish();
						hasRequestedPage = false;
						return;
					}
					
					loadingFinish();
					
					info.totalCount = searchResult.wirelessSearchResult.total;

					// The pending flag is cleared only when the returned page is the one after the
					// last loaded page.
					if (searchResult.wirelessSearchResult.pg - info.ugcPageRequestedIndex == 1
							&& hasRequestedPage) {
						hasRequestedPage = false;
					}
					// Albums are taken only from the first response that has any. That response
					// also switches to results and resets UGC paging and the filters, before the
					// items below are processed.
					if (mAlbums != null && mAlbums.size() != 0) {
						hasResult = true;
					} else {
						if(searchResult.wirelessSearchResult.albums != null && searchResult.wirelessSearchResult.albums.size() > 0) {
							mAlbums = searchResult.wirelessSearchResult.albums;
							mSearchResultTitle.setText("\"" + keywords + "\"");
							mSearchResultTitle1.setText(mAlbums.size() + "部节目");
							initUI3();
							hasResult = true;
							changeState(STATE_SEARCH_RESULT);
							cleanUgcDatas(searchResult.keyword, true);
						} else {
							hasResult = false;
							mSearchResultTitle1.setText("");
							layout_search_result.setVisibility(View.GONE);
							Logger.d(TAG, "---SearchResult : 0");
						}
					}

					if (searchResult.wirelessSearchResult.items != null
							&& searchResult.wirelessSearchResult.items.size() > 0) {
						// The page index follows the server's returned page, which the paging gate
						// and the focus trigger use to compute the next request.
						info.ugcPageRequestedIndex = searchResult.wirelessSearchResult.pg;

						if (state != STATE_SEARCH_RESULT) {
							changeState(STATE_SEARCH_RESULT);
							cleanUgcDatas(searchResult.keyword, true);
						}
						mUGCs = searchResult.wirelessSearchResult.items;
						hasUGC = true;

						layout_search_ugc.setVisibility(View.VISIBLE);

						initUI4();
						
						
						// The count title uses one prefix while more videos remain and another
						// once mAllUGC.size() reaches totalCount; for example, 40 of 45 loaded
						// still shows the first prefix.
						String prefix = "前";
						if(mAllUGC.size() >= info.totalCount) {
							prefix = "共";
						} 
						mSearchResultTitle2.setText(prefix + mAllUGC.size() + Youku.getStr(R.string.video_result));
						searchResultTopString.setText(getSearchResultTopString());
					} else {
						if (state != STATE_SEARCH_RESULT) {
							changeState(STATE_SEARCH_RESULT);
							cleanUgcDatas(searchResult.keyword, true);
						}
						
						// An empty first page hides the UGC section. An empty later page keeps the
						// rows already shown, shows a no-more-videos toast and stops focus-driven
						// paging.
						if(info.ugcPageRequestedIndex <= 1) {
							if (page == 1) {
								hasUGC = false;
								layout_search_ugc.setVisibility(View.INVISIBLE);
							}
							else {
								hasUGC = true;
								layout_search_ugc.setVisibility(View.VISIBLE);
								Toast.makeText(mContext, "没有更多的视频了", Toast.LENGTH_SHORT).show();
								searchResultIsFinished = true;
							}
						} else {
							Toast.makeText(mContext, "没有更多的视频了", Toast.LENGTH_SHORT).show();
							searchResultIsFinished = true;
						}
						
						searchResultTopString.setText(getSearchResultTopString());
					}
					
					initSearchFilter(searchResult.wirelessSearchResult);

					// Shows the empty-result text only when neither albums nor UGC were found.
					setShow(hasResult, hasUGC);

				} catch (Exception e) {
					e.printStackTrace();
					loadingFinish();
					// Parse or layout exceptions are treated like a network failure: the pending
					// flag is cleared and the error dialog offers a retry.
					hasResult = false;
					hasRequestedPage = false;
					showNetworkErrorDialog();
					Logger.d(TAG, "---SearchResult : null");
				}
			}

			@Override
			public void onFailed(String failReason) {
				hasResult = false;
				hasRequestedPage = false;
				loadingFinish();
				showNetworkErrorDialog();
				Logger.d(TAG, "---SearchResult : null");
			}
		});

	}

	/**
	 * The empty text is shown only in the results state, so a failed search from the input screen
	 * leaves the input layout untouched.
	 */
	private void setShow(boolean hasResult, boolean hasUGC) {

		if (hasResult || hasUGC) {
			mSearchEmptyText.setVisibility(View.GONE);
		} else {
			if (state == STATE_SEARCH_RESULT) {
				mSearchEmptyText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Makes the edit text focusable again, since onResume and hideSoftInputFromWindow turn that
	 * off. It records the keyboard as open so Back closes it.
	 */
	public void openSoftInputFromWindow(Activity context, View view) {
		mSearchEdit.setFocusable(true);
		mSearchEdit.requestFocus();
		isKeyBoardOpen = true;

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchEdit, 0);
	}

	/**
	 * Also returns D-pad focus to the key pad by making the edit text unfocusable again.
	 */
	public void hideSoftInputFromWindow(Context context, View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder binder = view.getWindowToken();
		inputMethodManager.hideSoftInputFromWindow(binder,
				InputMethodManager.HIDE_NOT_ALWAYS);
		isKeyBoardOpen = false;

		mSearchEdit.setFocusable(false);
		mInput.restoreFocus();
	}

	private ImageView mSearchImg;

	/**
	 * Fills the fixed slots of one keyword list. Hot words are trimmed to 6 in multiscreen mode,
	 * else 8. Suggestions are trimmed to 7, then the typed text without trailing blanks is
	 * appended as a final "search this" entry. The list is shortened in place, so the caller's
	 * list changes too. Slots beyond the list are hidden.
	 */
	private void initListView(final List<String> keyWords, LinearLayout parent) {
		rightIndex = 0;

		Log.d("test_keyword", keyWords.toString());
		LinearLayout parentView = parent;
		MarqueeTextView mtv;
		int sum;

		boolean isHot = false;

		if (parent.equals(mListView_hot)) {
			isHot = true;
			all_people_search.setText(R.string.all_people_search);

			int hotkeySum;
			if (isMultiScreen) {
				hotkeySum = 6;
			} else {
				hotkeySum = 8;
			}

			if (keyWords.size() > hotkeySum) {
				while (keyWords.size() > hotkeySum) {
					keyWords.remove(hotkeySum);
				}
			}
		} else {
			if (keyWords != null && keyWords.size() > 0) {
				all_people_search.setText(R.string.all_people_search);

				if (keyWords.size() > 7) {
					while (keyWords.size() > 7) {
						keyWords.remove(7);
					}
				}
				keyWords.add(getStringWithoutEndBlank(mSearchEdit.getText()
						.toString()));
			} else {
				all_people_search.setText(R.string.no_related_recommend);
			}
		}

		// keys mirrors the shown entries so switchFocus knows how many slots to scan.
		keys.clear();
		keys.addAll(keyWords);

		// Multiscreen hot words go into the six-cell grid. The first three cells get their own
		// colors; focus turns the text white, and losing focus restores the cell's color by its
		// index.
		if (isHot && isMultiScreen) {

			sum = keyWords.size();

			for (int i = 0; i < 6; i++) {
				mtv = (MarqueeTextView) mGridView_hot_rl.getChildAt(i);

				if (i == 0) {
					mtv.setTextColor(getResources().getColorStateList(
							R.color.search_hot_one));
				} else if (i == 1) {
					mtv.setTextColor(getResources().getColorStateList(
							R.color.search_hot_two));
				} else if (i == 2) {
					mtv.setTextColor(getResources().getColorStateList(
							R.color.search_hot_three));
				} else {
					mtv.setTextColor(getResources().getColorStateList(
							R.color.search_pop_list_text));
				}

				mtv.setBackgroundResource(R.drawable.search_result_selector_gv);
				mtv.setPadding(
						(int) getResources().getDimension(R.dimen.px20),
						0,
						(int) getResources().getDimension(R.dimen.px20),
						0);

				if (i < sum) {
					mtv.setText(keyWords.get(i));
					mtv.setVisibility(View.VISIBLE);
					mtv.setTag(i);

					mtv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							if (Util.hasInternet()) {
								String statString = "热门关键词";
								statSearchOpt("点击" + statString);
								statSearchOpt("搜索关键字");
								search(keyWords.get(index));

								whichItemIsClicked = (Integer) v.getTag();
							} else {
								showNoNetworkCancelDialog();
							}
						}
					});

					mtv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							int index = (Integer) v.getTag();
							rightIndex = index;
							((MarqueeTextView) v).setMarquee(hasFocus);

							if (hasFocus) {
								((MarqueeTextView) v).setTextColor(Color.WHITE);
							} else {
								if (index == 0) {
									((MarqueeTextView) v)
											.setTextColor(getResources()
													.getColorStateList(
															R.color.search_hot_one));
								} else if (index == 1) {
									((MarqueeTextView) v)
											.setTextColor(getResources()
													.getColorStateList(
															R.color.search_hot_two));
								} else if (index == 2) {
									((MarqueeTextView) v)
											.setTextColor(getResources()
													.getColorStateList(
															R.color.search_hot_three));
								} else {
									((MarqueeTextView) v)
											.setTextColor(getResources()
													.getColorStateList(
															R.color.search_pop_list_text));
								}
							}
						}
					});
				} else {
					mtv.setVisibility(View.GONE);
				}
			}

		} else {
			if (isHot) {

				sum = keyWords.size();

				// Each hot-list row holds an animated background overlay as child 0 and the text
				// as child 1. The last filled slot takes the white-edged background.
				for (int i = 0; i < 8; i++) {

					final TextView tv_bg2 = (TextView) ((ViewGroup) mListView_hot
							.getChildAt(i)).getChildAt(0);

					mtv = (MarqueeTextView) ((ViewGroup) mListView_hot
							.getChildAt(i)).getChildAt(1);

					if (i == 0) {
						mtv.setTextColor(getResources().getColorStateList(
								R.color.search_hot_one));
					} else if (i == 1) {
						mtv.setTextColor(getResources().getColorStateList(
								R.color.search_hot_two));
					} else if (i == 2) {
						mtv.setTextColor(getResources().getColorStateList(
								R.color.search_hot_three));
					} else {
						mtv.setTextColor(getResources().getColorStateList(
								R.color.search_pop_list_text));
					}

					if (i == 7) {
						mtv.setBackgroundResource(R.drawable.search_result_selector_white);
					} else if (i == 0) {
						mtv.setBackgroundResource(R.drawable.search_result_selector_all);
					} else {
						mtv.setBackgroundResource(R.drawable.search_result_selector);
					}

					mtv.setPadding(
							(int) getResources().getDimension(R.dimen.px25),
							0,
							(int) getResources().getDimension(R.dimen.px25),
							0);

					if (i < sum) {
						mtv.setText(keyWords.get(i));
						mtv.setVisibility(View.VISIBLE);

						if (i + 1 == sum) {
							mtv.setBackgroundResource(R.drawable.search_result_selector_white);
						}

						mtv.setTag(i);

						mtv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								if (Util.hasInternet()) {
									String statString = "热门关键词";
									statSearchOpt("点击" + statString);
									statSearchOpt("搜索关键字");
									search(keyWords.get(index));

									whichItemIsClicked = index;
								} else {
									showNoNetworkCancelDialog();
								}
							}
						});

						mtv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(final View v, boolean hasFocus) {

								int index = (Integer) v.getTag();
								v.setTag(index);
								rightIndex = index;
								((MarqueeTextView) v).setMarquee(hasFocus);

								// Focus plays the in or out animation on the overlay. When it
								// ends, the overlay is hidden and the text's background is swapped
								// to the matching focused or unfocused drawable.
								Animation anim_in = AnimationUtils.loadAnimation(
												mContext, R.anim.item_in);
								Animation anim_out = AnimationUtils.loadAnimation(
												mContext, R.anim.item_out);

								if (hasFocus) {
									((MarqueeTextView) v).setTextColor(Color.WHITE);
									tv_bg2.setVisibility(View.VISIBLE);
									tv_bg2.startAnimation(anim_in);

									anim_in.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {

											Logger.d("focus_anim", "in ---- end");
											tv_bg2.setVisibility(View.GONE);

											int index = (Integer) v.getTag();

											if (index == 0) {
												((MarqueeTextView) v)
														.setBackgroundResource(R.drawable.search_result_selector_anim_all);
											} else {
												((MarqueeTextView) v)
														.setBackgroundResource(R.drawable.search_result_selector_anim);
											}

											((MarqueeTextView) v)
													.setPadding(
															(int) getResources()
																	.getDimension(
																			R.dimen.px25),
															0,
															(int) getResources()
																	.getDimension(
																			R.dimen.px25),
															0);
										}
									});

								} else {
									if (index == 0) {
										((MarqueeTextView) v)
												.setTextColor(getResources()
														.getColorStateList(
																R.color.search_hot_one));
									} else if (index == 1) {
										((MarqueeTextView) v)
												.setTextColor(getResources()
														.getColorStateList(
																R.color.search_hot_two));
									} else if (index == 2) {
										((MarqueeTextView) v)
												.setTextColor(getResources()
														.getColorStateList(
																R.color.search_hot_three));
									} else {
										((MarqueeTextView) v)
												.setTextColor(getResources()
														.getColorStateList(
																R.color.search_pop_list_text));
									}

									tv_bg2.setVisibility(View.VISIBLE);
									tv_bg2.startAnimation(anim_out);
									anim_out.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											Logger.d("focus_anim", "out ---- end");
											tv_bg2.setVisibility(View.GONE);

											int index = (Integer) v.getTag();
											if (index == 7) {
												((MarqueeTextView) v)
														.setBackgroundResource(R.drawable.search_result_selector_white);
											} else {
												if (index == 0) {
													((MarqueeTextView) v)
															.setBackgroundResource(R.drawable.search_result_selector_anim_all);
												} else {
													((MarqueeTextView) v)
															.setBackgroundResource(R.drawable.search_result_selector);
												}
											}

											((MarqueeTextView) v)
													.setPadding(
															(int) getResources()
																	.getDimension(
																			R.dimen.px25),
															0,
															(int) getResources()
																	.getDimension(
																			R.dimen.px25),
															0);

										}
									});
								}
							}
						});
					} else {
						mtv.setVisibility(View.GONE);
					}
				}
			} else {

				int count;
				sum = keyWords.size();
				for (int i = 0; i < 8; i++) {

					final TextView tv_bg1 = (TextView) ((ViewGroup) mListView_search
							.getChildAt(i)).getChildAt(0);

					mtv = (MarqueeTextView) ((ViewGroup) mListView_search
							.getChildAt(i)).getChildAt(1);

					if (i == 7) {
						mtv.setBackgroundResource(R.drawable.search_result_selector_white);
					} else if (i == 0) {
						mtv.setBackgroundResource(R.drawable.search_result_selector_all);
					} else {
						mtv.setBackgroundResource(R.drawable.search_result_selector);
					}

					mtv.setPadding(
							(int) getResources().getDimension(R.dimen.px25),
							0,
							(int) getResources().getDimension(R.dimen.px25),
							0);

					if (i < sum) {
						String key = (String) keyWords.get(i);

						// count is how many leading characters to highlight: the typed length
						// without trailing blanks, capped at the suggestion's length. It is stored
						// in a tag so the focus-loss handler can rebuild the same highlight.
						count = calStringLengthWithoutEndBlank(mSearchEdit
								.getText().toString());
						Logger.d(TAG, "count -- " + count);
						count = Math.min(count, key.length());

						mtv.setTag(R.id.listview_search, count);

						Logger.d(TAG, "count == " + count);

						ForegroundColorSpan graySpan = new ForegroundColorSpan(
								Color.parseColor("#adb4bb"));
						ForegroundColorSpan whiteSpan = new ForegroundColorSpan(
								Color.WHITE);

						// For the last entry, the 3-character prefix is gray, the next count
						// characters are orange and the closing quote is gray. With "abc" typed
						// and key "abc", the 7-character text gets gray 0-3, orange 3-6 and gray
						// 6-7.
						if (i + 1 == sum) {
							mtv.setBackgroundResource(R.drawable.search_result_selector_white);
							// 搜索“关键字”
							SpannableStringBuilder searchKey = new SpannableStringBuilder(
									"搜索\"" + key + "\"");
							searchKey
									.setSpan(
											new ForegroundColorSpan(Color
													.parseColor("#adb4bb")), 0,
											3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							searchKey
									.setSpan(
											new ForegroundColorSpan(
													Color.parseColor("#ff6600")),
											3, count + 3,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							searchKey
									.setSpan(
											new ForegroundColorSpan(Color
													.parseColor("#adb4bb")),
											count + 3, count + 4,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mtv.setText(searchKey);
						} else {
							SpannableStringBuilder builder = new SpannableStringBuilder(
									key);
							// Ordinary suggestions show the typed prefix in white and the rest in
							// gray.
							builder.setSpan(whiteSpan, 0, count,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							builder.setSpan(graySpan, count, key.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mtv.setText(builder);
						}
						mtv.setVisibility(View.VISIBLE);
						mtv.setTag(i);

						mtv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								int index = (Integer) v.getTag();
								if (Util.hasInternet()) {
									String statString = "关键词联想";
									statSearchOpt("点击" + statString);
									statSearchOpt("搜索关键字");
									search(keyWords.get(index));

									whichItemIsClicked = index;
								} else {
									showNoNetworkCancelDialog();
								}
							}
						});

						mtv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(final View v, boolean hasFocus) {
								int index = (Integer) v.getTag();
								v.setTag(index);
								rightIndex = index;
								((MarqueeTextView) v).setMarquee(hasFocus);

								String key = (String) ((MarqueeTextView) v)
										.getText().toString();
								ForegroundColorSpan whiteSpan = new ForegroundColorSpan(
										Color.WHITE);
								ForegroundColorSpan graySpan = new ForegroundColorSpan(
										Color.parseColor("#adb4bb"));

								Animation anim_in = AnimationUtils.loadAnimation(
										mContext, R.anim.item_in);
								Animation anim_out = AnimationUtils.loadAnimation(
										mContext, R.anim.item_out);

								// Focus paints the whole entry white. Losing focus rebuilds the
								// two-color text from the stored count, and for the last entry it
								// uses the current edit-text contents.
								if (hasFocus) {
									SpannableStringBuilder builder = new SpannableStringBuilder(
											key);
									builder.setSpan(whiteSpan, 0, key.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

									((MarqueeTextView) v).setText(builder);
									tv_bg1.setVisibility(View.VISIBLE);
									tv_bg1.startAnimation(anim_in);

									anim_in.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											tv_bg1.setVisibility(View.GONE);

											int in = (Integer) v.getTag();

											if (in == 0) {
												((MarqueeTextView) v)
														.setBackgroundResource(R.drawable.search_result_selector_anim_all);
											} else {
												((MarqueeTextView) v)
														.setBackgroundResource(R.drawable.search_result_selector_anim);
											}

											((MarqueeTextView) v)
													.setPadding(
															(int) getResources()
																	.getDimension(
																			R.dimen.px25),
															0,
															(int) getResources()
																	.getDimension(
																			R.dimen.px25),
															0);
										}
									});
								} else {

									int count = (Integer) v
											.getTag(R.id.listview_search);

									if (((Integer) v.getTag()) + 1 == keyWords
											.size()) {// 搜索“关键字”
										SpannableStringBuilder searchKey = new SpannableStringBuilder(
												"搜索\""
														+ mSearchEdit.getText()
																.toString()
														+ "\"");
										searchKey
												.setSpan(
														new ForegroundColorSpan(
																Color.parseColor("#adb4bb")),
														0, 3,
														Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										searchKey
												.setSpan(
														new ForegroundColorSpan(
																Color.parseColor("#ff6600")),
														3, count + 3,
														Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										searchKey
												.setSpan(
														new ForegroundColorSpan(
																Color.parseColor("#adb4bb")),
														count + 3, count + 4,
														Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										((MarqueeTextView) v)
												.setText(searchKey);
									} else {
										SpannableStringBuilder builder = new SpannableStringBuilder(
												key);
										builder.setSpan(whiteSpan, 0, count,
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

										builder.setSpan(graySpan, count,
												key.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

										((MarqueeTextView) v)
												.setText(builder);
									}

									tv_bg1.setVisibility(View.VISIBLE);
									tv_bg1.startAnimation(anim_out);

									anim_out.setAnimationListener(new Animation.AnimationListener() {

										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											tv_bg1.setVisibility(View.GONE);

											int index = (Integer) v.getTag();
											if (index == 7) {
												((MarqueeTextView) v)
														.setBackgroundResource(R.drawable.search_result_selector_white);
											} else if (index == 0) {
												((MarqueeTextView) v)
														.setBackgroundResource(R.drawable.search_result_selector_anim_all);
											} else {
												((MarqueeTextView) v)
														.setBackgroundResource(R.drawable.search_result_selector);
											}

											((MarqueeTextView) v)
													.setPadding(
															(int) getResources()
																	.getDimension(
																			R.dimen.px25),
															0,
															(int) getResources()
																	.getDimension(
																			R.dimen.px25),
															0);

										}
									});

								}
							}
						});
					} else {
						mtv.setVisibility(View.GONE);
					}
				}
			}
		}

		setListVisible(parentView, isHot, isMultiScreen);
	}

	/**
	 * Retries the last submitted keyword from page 1.
	 */
	public void onClickDialogRetry() {
		getResult(lastSearch);
	}

	/**
	 * Hides loading and returns to input if no result section is visible. If hot keywords never
	 * loaded, the activity finishes instead, since the input screen would have no content.
	 */
	public void onClickDialogCancel() {
		loadingFinish();
		if (layout_search_result.getVisibility() != View.VISIBLE
				&& layout_search_ugc.getVisibility() != View.VISIBLE) {
			changeState(STATE_INPUT);
		}
		if (mHotKeywords == null) {
			finish();
		}
	}

	/**
	 * Fetches the assistant QR code address, then loads the image at the view's current size. The
	 * panel background is set only after a bitmap arrives. A missing address or a failure is only
	 * logged.
	 */
	private void getTvHelperInfoWithQRcode() {
		HttpRequestManager httpRequestTask = new HttpRequestManager<TvHelperQRcodeResult>();
		HttpIntent httpIntent = new HttpIntent(
				URLContainer.getTvHelperInfoWithQRCode());
		httpRequestTask.request(httpIntent,
				new IHttpRequest.IHttpRequestCallBack() {
					@Override
					public void onSuccess(
							HttpRequestManager httpRequestManager) {
						TvHelperQRcodeResult result = JSON.parseObject(
								httpRequestManager.getDataString(),
								TvHelperQRcodeResult.class);
						if (result == null) {
							return;
						}
						if (result.data != null
								&& result.status.equals("success")) {
							String url = result.data.img;
							if (!TextUtils.isEmpty(url)) {
								Logger.d(TAG,
										"get qrcodeUrl success, url is " + url);
								int maxWidth = mVoice_assistant_qrcode_iv.getWidth();
								int maxHeight = mVoice_assistant_qrcode_iv.getHeight();
								Profile
										.getImageLoader().get(url,
												new ImageLoader.ImageListener() {
													@Override
													public void onErrorResponse(
															VolleyError error) {
													}

													@Override
													public void onResponse(
															ImageLoader.ImageContainer response,
															boolean isImmediate) {
														if (response.getBitmap() != null) {
															ImageLoader
																	.setImageBitmap(
																			response.isFadIn(),
																			mVoice_assistant_qrcode_iv,
																			response.getBitmap());
															mVoice_assistant_qrcode_ll
																	.setBackgroundResource(R.drawable.qcode_bg);
														}
													}
												}, maxWidth, maxHeight, false,
												null);
							} else {
								Logger.d(TAG, "get qrcodeUrl success, url is null");
							}
						}
					}

					@Override
					public void onFailed(String failReason) {
						Logger.d(TAG, "get qrcodeUrl fails");
					}
				});
	}

	/**
	 * Stops and hides the animated overlay of every keyword row, so no focus animation is left
	 * running when the screen switches back to input.
	 */
	private void clearListViewFocus() {
		int sum1 = mListView_hot.getChildCount();
		for (int i = 0; i < sum1; i++) {
			if (mListView_hot.getChildAt(i) != null) {
				((ViewGroup) mListView_hot.getChildAt(i)).getChildAt(0)
						.clearAnimation();
				((ViewGroup) mListView_hot.getChildAt(i)).getChildAt(0)
						.setVisibility(View.GONE);
			}
		}

		int sum2 = mListView_search.getChildCount();
		for (int j = 0; j < sum2; j++) {
			if (mListView_search.getChildAt(j) != null) {
				((ViewGroup) mListView_search.getChildAt(j)).getChildAt(0)
						.clearAnimation();
				((ViewGroup) mListView_search.getChildAt(j)).getChildAt(0)
						.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gives focus back to the keyword slot clicked before the search, trying the hot list, then
	 * the suggestion list, then the grid. This happens only while the key pad is visible.
	 */
	private void backFocus() {
		int which = whichItemIsClicked;

		if (mInput.getVisibility() == View.VISIBLE
				&& mListView_hot.getVisibility() == View.VISIBLE
				&& mListView_hot.getChildAt(which) != null) {
			((ViewGroup) mListView_hot.getChildAt(which)).getChildAt(1)
					.requestFocus();
		} else if (mInput.getVisibility() == View.VISIBLE
				&& mListView_search.getVisibility() == View.VISIBLE
				&& mListView_search.getChildAt(which) != null) {
			((ViewGroup) mListView_search.getChildAt(which)).getChildAt(1)
					.requestFocus();
		} else if (mInput.getVisibility() == View.VISIBLE
				&& mGridView_hot_rl.getVisibility() == View.VISIBLE
				&& mGridView_hot_rl.getChildAt(which) != null) {
			mGridView_hot_rl.getChildAt(which).requestFocus();
		}
	}
	
	/**
	 * Mutable search parameters shared by the paging, filter and Back paths. ob and filter hold
	 * the tag values of the chosen sort and time buttons, and totalCount is the server's total
	 * from the latest response.
	 */
	public class SearchInfos {

		public String keywords;
		public int ugcPageRequestedIndex;	// UGC搜索结果页数
		public String ob;
		public String filter;
		public int totalCount;				// 搜索结果总数
	}
}
