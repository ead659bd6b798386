/*
 * Builds a TV user-center screen that shows login and VIP state and a bottom row of video tiles.
 * Tile data is fetched over HTTP: VIP users get a VIP-free channel list and others get a
 * guess-you-like list, and both feed prepareLayout. Login runs through an external activity with
 * request code 1000. Renewal runs through RenewFeeDialog and logout through a confirm dialog; each
 * of these ends in adjustUIByLoginState, and login and logout are also reported to the host
 * through OnLoginStateChangedListener. Most branching reads the static Youku.isLogined and
 * Youku.IS_VIP flags. A launch tagged as VIP-free skips straight to login, renewal or the VIP-free
 * film library.
 */
package com.eltevel.tv.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Profile;
import com.baseproject.volley.VolleyError;
import com.baseproject.volley.toolbox.ImageLoader;
import com.eltevel.tv.From;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.ui.activity.DetailActivity;
import com.eltevel.tv.ui.activity.FilmLibraryActivity;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.tv.widget.MergeDataDialog;
import com.eltevel.tv.widget.RenewFeeDialog;
import com.eltevel.vo.MViewPagerList;
import com.eltevel.vo.SelectVideo;
import com.eltevel.vo.VipInfoResult;
import com.eltevel.vo.YoukuChannelVidoes;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.http.URLContainer;
import com.youku.lib.util.DialogManager;
import com.youku.lib.util.YoukuUtil;
import com.youku.lib.widget.BaseDialog;
import com.youku.lib.widget.SelectDialog;

import java.util.ArrayList;

public class UserCenterFragment extends Fragment implements
		View.OnClickListener, View.OnFocusChangeListener {
	public static final String TAG = UserCenterFragment.class.getSimpleName();
	TextView tvUserName;
	TextView tvTips1;
	TextView tvTips2;
	ImageView ivAvatar;
	ImageView ivComma;
	ImageView ivVipMark, ivVipRights;
	ImageView ivFlow;
	Button btnLogin;
	Button btnLogout;
	Button btnRenewFee;
	PlayHistoryDatabase playHistoryDatabase;
	/**
	 * The host activity, captured in onAttach; it is told about every login finished outside the
	 * VIP-free flow and about every logout.
	 */
	OnLoginStateChangedListener mLoginStateChangedListener;
	/**
	 * Latest VIP-free channel results, replaced on each successful excuteGetVipFree and read by
	 * index in getAdjustData.
	 */
	ArrayList<YoukuChannelVidoes.Result> mVipFrees;
	/**
	 * Latest guess-you-like results; only a non-empty list is ever stored here.
	 */
	ArrayList<MViewPagerList.result> mGuessULikes;
	/**
	 * Created once in init; its success callback refreshes the screen as a VIP.
	 */
	RenewFeeDialog renewFeeDialog;

	/**
	 * Fails fast with a clearer message when the host activity does not implement
	 * OnLoginStateChangedListener, because the logout and login paths call it without checks.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mLoginStateChangedListener = (OnLoginStateChangedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnLoginStateChangedListener");
		}
	}

	/**
	 * Starts the tile fetch that matches the current VIP flag. A VIP-free launch then jumps ahead:
	 * logged out opens login, a logged-in VIP opens the film library and closes the host, and a
	 * logged-in non-VIP opens the renewal dialog.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.fragment_usercenter, null);
		init(v);
		if (Youku.IS_VIP) {
			excuteGetVipFree();
		} else {
			excuteGetGuessUlike();
		}
		if (isLaunchFromVipFree()) {
			if (!Youku.isLogined) {
				btnLogin.performClick();
			} else {
				if (Youku.IS_VIP) {
					goVipFreeFilmLib();
					if (getActivity() != null) {
						getActivity().finish();
					}
				} else {
					btnRenewFee.performClick();
				}
			}
		}
		return v;
	}

	/**
	 * True only when the host activity's intent carries a "whichTag" extra equal to From.VIP_FREE.
	 */
	private boolean isLaunchFromVipFree() {
		boolean isFromVipFree = false;
		Intent intent = getActivity().getIntent();
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("whichTag")) && intent.getStringExtra("whichTag").equals(From.VIP_FREE)) {
			isFromVipFree = true;
		}
		return isFromVipFree;
	}

	/**
	 * Falls back to mode 1 when there is no intent or no "loginMode" extra.
	 */
	private int getLoginMode() {
		int loginMode = 1;
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			loginMode = intent.getIntExtra("loginMode", 1);
		}
		return loginMode;
	}

	private void init(View v) {
		playHistoryDatabase = new PlayHistoryDatabase(getActivity());
		tvUserName = (TextView) v.findViewById(R.id.tvUserName);
		ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
		tvTips1 = (TextView) v.findViewById(R.id.tvTips1);
		tvTips2 = (TextView) v.findViewById(R.id.tvTips2);
		ivVipMark = (ImageView) v.findViewById(R.id.ivVipMark);
		ivVipRights = (ImageView) v.findViewById(R.id.divider);
		renewFeeDialog = new RenewFeeDialog(getActivity(),
				R.style.dialog_update);
		// On a successful renewal the screen is redrawn as a VIP while keeping the current login
		// flag, and VIP-free tiles are loaded. A VIP-free launch also opens the film library, but
		// here the host is not finished.
		renewFeeDialog.setRenewFeeStateCallback(new RenewFeeDialog.RenewFeeStateCallback() {

			@Override
			public void onRenewFeeSuccess() {
				adjustUIByLoginState(Youku.isLogined, true);
				excuteGetVipFree();
				if (isLaunchFromVipFree()) {
					goVipFreeFilmLib();
				}
			}

			@Override
			public void onRenewFeeFailed() {

			}
		});
		btnLogout = (Button) v.findViewById(R.id.btnLogOut);
		btnRenewFee = (Button) v.findViewById(R.id.btnRenewFee);
		btnRenewFee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				renewFeeDialog.show();
			}
		});
		ivComma = (ImageView) v.findViewById(R.id.ivComma);
		ivFlow = (ImageView) v.findViewById(R.id.ivFlow);
		btnLogin = (Button) v.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A VIP-free launch passes the caller's login mode on. Every other launch uses
				// mode 3. Both paths use request code 1000, which onActivityResult matches.
				if (isLaunchFromVipFree()) {
					startActivityForResult(new Intent(Intent.ACTION_VIEW,
							Uri.parse("tudoutvLogin://login?from=UserCenter&loginMode=" + getLoginMode())),
							1000);
				} else {
					startActivityForResult(
							new Intent(Intent.ACTION_VIEW, Uri
									.parse("tudoutvLogin://login?from=UserCenter&loginMode=3")), 1000);
				}
			}
		});
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is captured before the dialog, so MergeDataDialog still gets the
				// account that is being logged out.
				final String oldUsername = Youku.userName;
				DialogManager.showDialog(getActivity(),
						DialogManager.DIALOG_LOGOUT, new BaseDialog.ButtonCallback() {
							@Override
							public void callback(int btnStringId) {
								switch (btnStringId) {
								// Only button id -1 goes on to the merge dialog; -2 and any other
								// id leave the user logged in.
								case -1:
									new MergeDataDialog(getActivity(), false,
											R.style.YoukuTVDialog, oldUsername)
											.setCallback(
													new MergeDataDialog.CallBack() {

														@Override
														public void onOk() {
															// OK and cancel take the same steps: show the
															// logged-out layout, tell the host, then reload
															// guess-you-like tiles, since a logged-out user is
															// treated as non-VIP here.
															adjustUIByLoginState(
																	false,
																	Youku.IS_VIP);
															mLoginStateChangedListener
																	.onLogouted();
															excuteGetGuessUlike();
														}

														@Override
														public void onCancel() {
															adjustUIByLoginState(
																	false,
																	Youku.IS_VIP);
															mLoginStateChangedListener
																	.onLogouted();
															excuteGetGuessUlike();
														}

														@Override
														public void onBegin() {
														}
													}).show();

									break;
								case -2:
									break;
								default:
									break;
								}
							}
						}, -1);
			}
		});
		// Sets the initial layout from the global flags before any network result arrives.
		adjustUIByLoginState(Youku.isLogined, Youku.IS_VIP);
	}

	/**
	 * Requests 10 related items with empty filter arguments. A null or empty result counts as a
	 * failure and opens the retry dialog instead of drawing tiles.
	 */
	private void excuteGetGuessUlike() {
		// The same pid check guards every network call and the error dialog, so for that pid the
		// tile row is never filled.
		if (!TVAdapter.isPid(getActivity(), R.string.pid_shaonianpai_test)) {
			HttpRequestManager<MViewPagerList> httpRequestTaskRecommend = new HttpRequestManager<MViewPagerList>();
			HttpIntent httpIntent = new HttpIntent(URLContainer.getRelatedInfo(
					false, "", "", "", 10));
			httpRequestTaskRecommend.request(httpIntent,
					new IHttpRequest.IHttpRequestCallBack<MViewPagerList>() {
						@Override
						public void onSuccess(
								HttpRequestManager<MViewPagerList> mHttpRequestManager) {
							MViewPagerList guessULike = mHttpRequestManager
									.getDataObject();
							if (guessULike != null && guessULike.results != null
									&& guessULike.results.size() > 0) {
								mGuessULikes = guessULike.results;
								Logger.d(TAG, guessULike.results.toString());
								prepareLayout(false);
							} else {
								showNetworkErrorDialog();
							}
						}

						@Override
						public void onFailed(String failReason) {
							Logger.i("dev_test", "onFailed");
							showNetworkErrorDialog();
						}

					}, MViewPagerList.class);
		}
	}

	/**
	 * Fetches the channel with id 1001 and type 3, the same pair goVipFreeFilmLib passes to the
	 * film library.
	 */
	private void excuteGetVipFree() {
		if (!TVAdapter.isPid(getActivity(), R.string.pid_shaonianpai_test)) {
			HttpRequestManager<YoukuChannelVidoes> httpRequestTask = new HttpRequestManager<YoukuChannelVidoes>();
			HttpIntent httpIntent = new HttpIntent(
					URLContainer.getChanelVideoWithoutPaging(1001, 3, "", ""));
			httpRequestTask.request(httpIntent,
					new IHttpRequest.IHttpRequestCallBack<YoukuChannelVidoes>() {

						@Override
						public void onSuccess(
								HttpRequestManager<YoukuChannelVidoes> mHttpRequestManager) {
							YoukuChannelVidoes vipVideos = mHttpRequestManager
									.getDataObject();
							// Unlike guess-you-like, an empty VIP list is accepted. prepareLayout
							// then fills only the first slot.
							if (vipVideos != null && vipVideos.results != null) {
								mVipFrees = (ArrayList<YoukuChannelVidoes.Result>) vipVideos.results;
								prepareLayout(true);
							} else {
								showNetworkErrorDialog();
							}

						}

						@Override
						public void onFailed(String failReason) {
							showNetworkErrorDialog();
						}

					}, YoukuChannelVidoes.class);
		}
	}

	/**
	 * Rebuilt on each prepareLayout from the children of the bottomimages container.
	 */
	private ArrayList<LinearLayout> mBottomFramelists;

	/**
	 * Runs from network callbacks and looks up the tile container through the host activity, so
	 * nothing is collected when the fragment is detached. Every tile is first made visible with
	 * this fragment as its click and focus listener. Unused tiles are then hidden from the end.
	 */
	private void prepareLayout(boolean isVip) {
		if (mBottomFramelists != null) {
			mBottomFramelists.clear();
			mBottomFramelists = null;
		}
		mBottomFramelists = new ArrayList<LinearLayout>();

		ViewGroup relatedParents = null;
		if (getActivity() != null) {
			relatedParents = (ViewGroup) getActivity().findViewById(
					R.id.bottomimages);
		}

		if (isVip) {
			ivVipRights.setBackgroundResource(R.drawable.vip_right_4_vip);
		} else {
			ivVipRights.setBackgroundResource(R.drawable.vip_rights_4_normal);
		}

		if (relatedParents != null && relatedParents.getChildCount() > 0) {
			int count = relatedParents.getChildCount();
			for (int i = 0; i < count; i++) {
				mBottomFramelists.add((LinearLayout) relatedParents.getChildAt(i));
			}
		}
		// Making all tiles visible first undoes the hiding left by an earlier call that had fewer
		// items.
		for (int i = 0; i < mBottomFramelists.size(); i++) {
			LinearLayout temp = mBottomFramelists.get(i);
			temp.setVisibility(View.VISIBLE);
			temp.findViewById(R.id.ivImage).setOnClickListener(this);
			temp.findViewById(R.id.ivImage).setOnFocusChangeListener(this);
		}
		int imgageSize = mBottomFramelists.size();
		int relatedSize = getRealDataSize(isVip);
		// the first slot is reserved for the "vip free" / "change" entry
		int showImageSize = 1;
		// Data index i goes into slot i, so item 0 of the data is never shown. With 5 tiles and 3
		// items, i=0 sets the entry slot, i=1 and i=2 raise showImageSize to 3, and the loop ends.
		// With 10 items and 5 tiles it stops once showImageSize reaches 5 at i=4.
		for (int i = 0; i < relatedSize && showImageSize < imgageSize; i++) {
			try {
				final ImageView destView = (ImageView) mBottomFramelists.get(i)
						.findViewById(R.id.ivImage);
				MarqueeTextView title = (MarqueeTextView) mBottomFramelists
						.get(i).findViewById(R.id.title1);
				// The entry slot never gets a tag, so onClick treats it as the VIP-free or refresh
				// button.
				if (i == 0) {
					if (isVip) {
						destView.setImageResource(R.drawable.bg_member_free);
						title.setText(getResources().getString(
								R.string.ucenter_txt_vip_free));
					} else {
						destView.setImageResource(R.drawable.bg_refresh_guess_ulike);
						title.setText(getResources().getString(
								R.string.ucenter_txt_change));
					}
				} else {
					// The tag carries the show id that onClick sends to DetailActivity. The
					// thumbnail loads asynchronously at the view's current size.
					SelectVideo sv = getAdjustData(i, isVip);
					destView.setTag(sv);
					title.setText(sv.title);
					ImageLoader loader = Profile.getImageLoader();
					loader.get(sv.show_thumburl, new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							if (response.getBitmap() != null) {
								ImageLoader.setImageBitmap(false, destView,
										response.getBitmap());
							}
						}
					}, destView.getWidth(), destView.getHeight(), false, null);
					showImageSize++;
				}

			} catch (Exception e) {
				// Any failure while filling a slot stops the fill; the slots not reached are
				// hidden by the loop below.
				break;
			}
		}
		// Hides the last (tiles − shown) frames. In the 5-tile, 3-item example, frames 4 and 3 are
		// hidden and frames 0 to 2 remain.
		for (int i = 0; i < imgageSize - showImageSize; i++) {
			mBottomFramelists.get(mBottomFramelists.size() - 1 - i)
					.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads whichever list matches isVip; callers reach this only after that list was set by a
	 * successful fetch.
	 */
	private int getRealDataSize(boolean isVip) {
		int size = 0;
		if (isVip) {
			size = mVipFrees.size();
		} else {
			size = mGuessULikes.size();
		}
		return size;
	}

	/**
	 * Maps either source item to one SelectVideo shape. The VIP-free source has no video id, so
	 * videoid stays unset there.
	 */
	private SelectVideo getAdjustData(int index, boolean isVip) {
		SelectVideo sv = new SelectVideo();
		if (isVip) {
			sv.showid = mVipFrees.get(index).tid;
			sv.title = mVipFrees.get(index).showname;
			sv.show_thumburl = mVipFrees.get(index).show_thumburl;
		} else {
			sv.showid = mGuessULikes.get(index).lid;
			sv.title = mGuessULikes.get(index).title;
			sv.show_thumburl = mGuessULikes.get(index).picUrl;
			sv.videoid = mGuessULikes.get(index).itemCode;
		}
		return sv;
	}

	/**
	 * Handles clicks on tile images. A tagged tile opens its show's detail page. The untagged
	 * first tile opens the VIP-free library for VIPs, or fetches a fresh guess-you-like batch for
	 * everyone else.
	 */
	@Override
	public void onClick(View v) {
		SelectVideo sv = (SelectVideo) v.getTag();
		if (sv != null) {
			Logger.d(TAG, "sv.title=" + sv.title);
			Intent mIntent = new Intent(Youku.mContext, DetailActivity.class);
			mIntent.putExtra("showid", sv.showid);
			getActivity().startActivity(mIntent);
		} else {
			if (Youku.IS_VIP) {
				goVipFreeFilmLib();
			} else {
				excuteGetGuessUlike();
			}
		}
	}

	/**
	 * Opens the film library on the same channel id 1001 and type 3 that excuteGetVipFree loads,
	 * with a fixed display name.
	 */
	private void goVipFreeFilmLib() {
		Intent intent = new Intent(getActivity(),
				FilmLibraryActivity.class);
		intent.putExtra("tag_id", 1001);
		intent.putExtra("tag_type", 3);
		intent.putExtra("tag_name", "会员免费");
		getActivity().startActivity(intent);
	}

	/**
	 * Looks up the title beside the focused image in the same tile and scrolls it only while the
	 * image has focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		View parent = (View) v.getParent();
		MarqueeTextView title = (MarqueeTextView) parent
				.findViewById(R.id.title1);
		if (title != null) {
			Logger.d(TAG, "title not null ;hasfocus=" + hasFocus + ";text="
					+ title.getText().toString());
			title.setMarquee(hasFocus);
		}
	}

	public interface OnLoginStateChangedListener {
		public void onLogined();

		public void onLogouted();
	}

	/**
	 * Only request 1000 with a non-null result is handled, and login success is read from the
	 * "resultInfoKey" extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i(TAG, "onActivityResult");
		if (data != null) {

			switch (requestCode) {
			case 1000:
				Bundle bundle = data.getExtras();
				String strInfo = bundle.getString("resultInfoKey");
				Logger.i(TAG, "iconUrl+" + bundle.getString("iconUrl"));
				Logger.i(TAG, "userName+" + bundle.getString("userName"));
				Logger.i(TAG, "onActivityResult " + strInfo);
				if (strInfo.equals("success")) {
					// A VIP-free launch either moves on to the library, closing the host, or opens
					// renewal; in this branch the layout is not redrawn and the host is not told
					// about the login.
					if (isLaunchFromVipFree()) {
						if (Youku.IS_VIP) {
							goVipFreeFilmLib();
							getActivity().finish();
						} else {
							btnRenewFee.performClick();
						}
					} else {
						// A normal login redraws as logged in, reloads the tiles for the current
						// VIP flag, then tells the host.
						adjustUIByLoginState(true, Youku.IS_VIP);
						if (Youku.IS_VIP) {
							excuteGetVipFree();
						} else {
							excuteGetGuessUlike();
						}
						mLoginStateChangedListener.onLogined();
					}
				}

				break;
			default:
				break;
			}

		}

	}

	/**
	 * Sets every header view and button for one of three states: logged-out, logged-in non-VIP, or
	 * logged-in VIP. Focus moves to the main action of each state.
	 */
	private void adjustUIByLoginState(boolean isLogin, boolean isVip) {
		if (isLogin) {
			tvUserName.setText(Youku.userName);
			tvTips1.setText(R.string.ucenter_dear);
			tvTips1.setTextColor(getResources().getColor(R.color.light_gray));
			tvTips2.setText(R.string.ucenter_to_be_member);
			ivFlow.setBackgroundResource(R.drawable.symbol_exclamation);
			ImageLoader loader = Profile.getImageLoader();
			loader.get(Youku.AVATAR_URL, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response.getBitmap() != null) {
						ImageLoader.setImageBitmap(false, ivAvatar,
								response.getBitmap());
					}
				}
			}, ivAvatar.getWidth(), ivAvatar.getHeight(), false, null);
			btnLogout.setVisibility(View.VISIBLE);
			btnRenewFee.setVisibility(View.VISIBLE);
			btnLogin.setVisibility(View.GONE);
			// Focus goes to the renew or become-member button, whose label is chosen below by VIP
			// state.
			btnRenewFee.requestFocus();
			if (isVip) {
				btnRenewFee.setText(getString(R.string.ucenter_renew_fee));
				btnRenewFee.setVisibility(View.VISIBLE);
				ivComma.setVisibility(View.GONE);
				ivFlow.setVisibility(View.GONE);
				tvTips1.setText(R.string.ucenter_member_deadline);
				tvTips1.setTextColor(getResources().getColor(R.color.light_blue));
				// The cached end date is shown at once. getVipInfo may then replace it with a
				// fresh value from the server.
				if (!TextUtils.isEmpty(Youku.VIP_ENDTIME)) {
					tvTips2.setText(YoukuUtil
							.formatToYearMouthDay(Youku.VIP_ENDTIME));
				}
				getVipInfo();
				ivVipMark.setVisibility(View.VISIBLE);
			} else {
				btnRenewFee.setText(getString(R.string.ucenter_become_member));
				ivComma.setVisibility(View.VISIBLE);
				ivFlow.setVisibility(View.VISIBLE);
				ivVipMark.setVisibility(View.INVISIBLE);
			}
		} else {
			tvUserName.setText(R.string.btn_unlogin_text);
			tvTips1.setText(R.string.ucenter_tips1);
			tvTips1.setTextColor(getResources().getColor(R.color.light_gray));
			tvTips2.setText(R.string.ucenter_tips2);
			ivFlow.setBackgroundResource(R.drawable.symbol_flow);
			ivFlow.setVisibility(View.VISIBLE);
			ivComma.setVisibility(View.VISIBLE);
			ivAvatar.setImageResource(R.drawable.default_avatar_unlogin);
			btnLogin.setVisibility(View.VISIBLE);
			btnRenewFee.setVisibility(View.GONE);
			btnLogout.setVisibility(View.GONE);
			ivVipMark.setVisibility(View.INVISIBLE);
			btnLogin.requestFocus();
		}
	}

	/**
	 * Shows a retry/cancel dialog. Retry (-1) repeats the fetch that matches the current VIP flag;
	 * cancel (-2) closes the host activity.
	 */
	public void showNetworkErrorDialog() {
		if (!TVAdapter.isPid(getActivity(), R.string.pid_shaonianpai_test)) {
			SelectDialog.ShowDialog(getActivity(),
					R.string.dialog_msg_network_exception, R.string.lib_retry,
					R.string.lib_cancel, 0,
					new BaseDialog.ButtonCallback() {

						@Override
						public void callback(int btnStringId) {
							switch (btnStringId) {
							case -1:
								if (Youku.IS_VIP) {
									excuteGetVipFree();
								} else {
									excuteGetGuessUlike();
								}
								break;
							case -2:
								getActivity().finish();
								break;
							default:
								break;

							}
						}
					}, -1);
		}
	}

	/**
	 * Fetches the user's VIP details with the login cookie. On success it updates the global end
	 * time, saves it to preferences and redraws the date. A failure is ignored, and the cached
	 * date stays.
	 */
	private void getVipInfo() {
		if (!TVAdapter.isPid(getActivity(), R.string.pid_shaonianpai_test)) {
			HttpRequestManager<VipInfoResult> httpRequestManager = new HttpRequestManager<VipInfoResult>();
			HttpIntent httpIntent = new HttpIntent(URLContainer.getVipInfo(),
					true);
			// ETag caching is turned off so the end date comes from a fresh response each time.
			httpRequestManager.setUseEtagCache(false);
			httpRequestManager.setCookie(Youku.COOKIE);
			httpRequestManager.request(httpIntent,
					new IHttpRequest.IHttpRequestCallBack<VipInfoResult>() {

						@Override
						public void onSuccess(
								HttpRequestManager<VipInfoResult> httpRequestManager) {
							VipInfoResult vipInfoResult = httpRequestManager
									.getDataObject();
							Logger.d(TAG, "vipinfo="
									+ httpRequestManager.getDataString());
							// The end time is applied only when both the result and its data block
							// are present.
							if (vipInfoResult != null
									&& vipInfoResult.data != null) {
								Youku.VIP_ENDTIME = vipInfoResult.data.endtime;
								Youku.savePreference("vip_endtime",
										Youku.VIP_ENDTIME);
								tvTips2.setText(YoukuUtil
										.formatToYearMouthDay(Youku.VIP_ENDTIME));
							}
						}

						@Override
						public void onFailed(String failReason) {

						}
					}, VipInfoResult.class);
		}
	}
}
