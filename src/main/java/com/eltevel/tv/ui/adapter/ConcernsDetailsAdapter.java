/*
 * Binds a list whose element 0 is a podcaster's profile record and whose later elements are arrays
 * of video entries, one array per row of five cells, into a header view and grid rows. getView
 * builds or reuses ParentViewHolder objects, fills the header through setHeaderView, and fills
 * each cell with image, duration and title. It also wires click listeners that start playback and
 * focus listeners that drive the title marquee and request the next page from
 * ConcernsDetailsActivity. The subscribe button sends a server request when logged in, or changes
 * MyConcernsDatabase directly when not. Each successful outcome becomes a message to YHandler,
 * which updates isSub, the button background and the database.
 */
package com.eltevel.tv.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.tv.ui.activity.ConcernsDetailsActivity;
import com.eltevel.tv.widget.MarqueeTextView;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Details;
import com.youku.lib.data.PadcastDetailData;
import com.youku.lib.data.PadcastDetailVideoData;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.RequestResult;
import com.youku.lib.data.StatusResultData;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.YoukuUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An instance holds the subscription state (isSub), the page-request guards (mIsRun, loadIsOver)
 * and the Details record shared between header binding and the subscribe handler.
 */
public class ConcernsDetailsAdapter extends BaseAdapter {

    /**
     * Message codes sent to YHandler; msg.obj carries a Boolean saying whether the cancel or
     * subscribe took effect.
     */
    public static final int SUCCESS_CANCEL_SUB = 3;
    public static final int SUCCESS_SUB = 4;

    private static final String TAG = ConcernsDetailsAdapter.class.getSimpleName();

    /**
     * View types returned by getItemViewType; TYPE_SUM is used as the type count, so it has to
     * stay one more than the largest type.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_SUM = 2;
	
	/**
	 * Cells per item row; getView reads slots 0 to COLUMN_NUM-1 of every row array, so each array
	 * needs at least this many slots.
	 */
	public static final int COLUMN_NUM = 5;
	
	private boolean isSelected;
	private int ivID;
	
	private YHandler yHandler;
	/**
	 * While true, focus changes do not request another page; set from outside through setIsRun.
	 */
	private boolean mIsRun = false;
	private Context mContext;
	/**
	 * Index 0 has to be a PadcastDetailData.Data and every other index a PadcastDetailVideoData[];
	 * getView casts to these types without checking.
	 */
	private ArrayList<Object> mmlist;

    /**
     * Row position and column index of the cell whose focus last started a page request; both stay
     * -1 until one is made.
     */
    public int whichRow = -1;
    public int whichIndex = -1;
	
	private LayoutInflater in;
    /**
     * Platform API level, parsed once in the constructor; it chooses how focus drives the marquee.
     */
    private int sdk;
    private int mId;
    private int mType;
    /**
     * Lets only the first getView call build yHandler, binding it to the holder used in that call.
     */
    private boolean initHandlerOnlyOne = true;
    private PlayHistoryService playHistoryService;
    /**
     * Refreshed on each header bind and inserted into concernsDB when a subscription succeeds or
     * is made while logged out.
     */
    private Details details = new Details();
    private MyConcernsDatabase concernsDB;
    /**
     * Set through setLoadIsOver; while true no further page requests are made.
     */
    private boolean loadIsOver = false;
    /**
     * Whether this podcaster counts as subscribed; it picks the button background and the action a
     * click performs.
     */
    private boolean isSub = true;
	

	
	/**
	 * Per-row holder stored as the row view's tag; header rows fill the named header fields, item
	 * rows fill view and the ch array of COLUMN_NUM cell holders.
	 */
	static class ParentViewHolder {
		NetworkImageView iv_cover;
		Button btn_subscribe;
		TextView tv_name,tv_subscribe_sum,tv_play_sum,tv_video_sum,tv_lasttime,tv_desc;
		View view;
		
		ChildViewHolder[] ch;
	}
	/**
	 * Views of one grid cell; bg is the clickable, focusable part and carries the column and row
	 * tags.
	 */
	static class ChildViewHolder{
		View itemView;
		NetworkImageView image;
		TextView time;
		MarqueeTextView title;
        ImageView bg;
	}
	
	/**
	 * Opens the play-history service and the concerns database, then reads the initial
	 * subscription state, so isSub is set before any header is bound.
	 */
	public ConcernsDetailsAdapter(Context c, ArrayList<Object> list, int id, int type) {
		mContext = c;
		mmlist = list;
        mId = id;
        mType = type;
        playHistoryService = new PlayHistoryService(mContext);
        concernsDB = new MyConcernsDatabase(mContext);
		in = LayoutInflater.from(mContext);
        isSubscript(mId);
        // Build.VERSION.SDK holds the API level as a string, so it is parsed to an int here.
        sdk = Integer.valueOf(Build.VERSION.SDK);
	}
	
	public void setIsRun(boolean isRun) {
		mIsRun = isRun;
	}

    /**
     * Queries the local concerns table for mId under the logged-in user name, or under an empty
     * account when logged out; the header button reflects the new isSub only on its next bind.
     */
    public void isSubscript(int id) {
        if (Youku.isLogined) {
            isSub = concernsDB.exist(String.valueOf(mId), Youku.userName);
        } else {
            isSub = concernsDB.exist(String.valueOf(mId), "");
        }
    }

	@Override
	public int getCount() {
	    // A null list counts as empty, so nothing is drawn until a list is supplied.
	    return mmlist != null ? mmlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mmlist != null ? mmlist.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public int getItemViewType(int position) {
	    // Only position 0 is the header; every other position is a row of video cells.
	    return position == 0 ? TYPE_HEADER : TYPE_ITEM;
	}
	@Override
    public int getViewTypeCount() {
	    // Two types keep the list from recycling a header view into an item row or the reverse.
	    return TYPE_SUM;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final ParentViewHolder ph;
        int type = getItemViewType(position);
        
		// A new view is inflated for its type; a recycled convertView already carries its holder
		// as a tag, and it has the same type because the type count is declared above.
		if(convertView == null) {
		    ph = new ParentViewHolder();
		    ph.ch = new ChildViewHolder[COLUMN_NUM];
		    switch(type){
		        case TYPE_HEADER:
		            convertView = in.inflate(R.layout.activity_concern_detail_header, null);
		            ph.iv_cover = (NetworkImageView) convertView.findViewById(R.id.concern_detail_header_cover);
		            ph.btn_subscribe = (Button) convertView.findViewById(R.id.concern_detail_header_subscribe);
		            ph.tv_name = (TextView) convertView.findViewById(R.id.concern_detail_header_name);
		            ph.tv_subscribe_sum = (TextView) convertView.findViewById(R.id.concern_detail_header_subscribed_sum);
		            ph.tv_play_sum = (TextView) convertView.findViewById(R.id.concern_detail_header_played_sum);
		            ph.tv_video_sum = (TextView) convertView.findViewById(R.id.concern_detail_header_video_sum);
		            ph.tv_lasttime = (TextView) convertView.findViewById(R.id.concern_detail_header_lasttime);
		            ph.tv_desc = (TextView) convertView.findViewById(R.id.concern_detail_header_desc);
		            break;
		        case TYPE_ITEM:
		            convertView = in.inflate(R.layout.activity_concern_detail_item, null);
		            ph.view = convertView;
		            ViewGroup vg = (ViewGroup)ph.view;
		            // Cell j is the layout's j-th direct child, so the item layout needs at least
		            // COLUMN_NUM children, each containing the four cell ids.
		            for(int j = 0; j < COLUMN_NUM; j++){
		                ph.ch[j] = new ChildViewHolder();
		                ph.ch[j].itemView = (ViewGroup)vg.getChildAt(j);
		                ph.ch[j].image = (NetworkImageView) ph.ch[j].itemView.findViewById(R.id.acd_item_one_image);
		                ph.ch[j].time = (TextView) ph.ch[j].itemView.findViewById(R.id.acd_item_one_time);
		                ph.ch[j].title = (MarqueeTextView) ph.ch[j].itemView.findViewById(R.id.acd_item_one_title);
                        ph.ch[j].bg = (ImageView) ph.ch[j].itemView.findViewById(R.id.acd_item_one_bg);
		            }
		            break;
		        default:
		            break;
		    }
		    
            if (convertView != null) {
                convertView.setTag(ph);
            }
			
		} else {
			ph = (ParentViewHolder) convertView.getTag();
		}
      
		// The handler is made with the no-argument constructor, so its messages, including those
		// sent from network callbacks, run on the thread of the first getView call.
		if (initHandlerOnlyOne) {
            yHandler = new YHandler(ph);
            initHandlerOnlyOne = false;
		}
         // The header binds its views first, then copies name, id, type and picture into details,
         // so a later subscribe stores the current values.
         if (type == TYPE_HEADER) {
             setHeaderView(ph, (PadcastDetailData.Data)mmlist.get(0));
             details.accountLocally = Youku.userName;
             details.showid = mId + "";
             details.id = mId;
             details.type = mType;
             details.title = ((PadcastDetailData.Data)mmlist.get(position)).nickname;
             details.img = ((PadcastDetailData.Data)mmlist.get(position)).userpic_220_220;
             details.smallPic = ((PadcastDetailData.Data)mmlist.get(position)).userpic_220_220;
         } else if (type == TYPE_ITEM) {
             Logger.d(TAG, "getview type_item");
             // Each of the five slots is either filled or hidden; INVISIBLE rather than GONE keeps
             // the remaining cells in their own columns.
             for (int i = 0; i < COLUMN_NUM; i++) {
                 Logger.d(TAG, "getview for " + i);
                     if (((PadcastDetailVideoData[])getItem(position))[i] != null) {
                             // An empty picture URL falls back to the default poster, so a
                             // recycled cell does not keep the previous row's image.
                             if (!TextUtils.isEmpty(((PadcastDetailVideoData[])getItem(position))[i].bigPicUrl)) {
                                 ph.ch[i].image.setFadIn(false);
                                 // The image request is sized from the view's current width and
                                 // height.
                                 int w = ph.ch[i].image.getWidth();
                                 int h = ph.ch[i].image.getHeight();
                                 ph.ch[i].image.setImageUrl(((PadcastDetailVideoData[])getItem(position))[i].bigPicUrl, w, h);
                             } else {
                                 ph.ch[i].image.setImageResource(R.drawable.poster_normal_all);
                             }
                         // totalTime is a numeric string parsed to int before formatting; a
                         // non-numeric value throws NumberFormatException here.
                         ph.ch[i].time.setText(YoukuUtil.formatDurationMillisecond(Integer.valueOf(((PadcastDetailVideoData[])getItem(position))[i].totalTime)));
                         ph.ch[i].title.setText(((PadcastDetailVideoData[])getItem(position))[i].title);
                         ph.ch[i].itemView.setVisibility(View.VISIBLE);
                         // column index and row position, read back by the listeners
                         ph.ch[i].bg.setTag(R.id.acd_item_one_image, i);
                         ph.ch[i].bg.setTag(R.id.acd_item_one_time, position);
                         ph.ch[i].bg.clearFocus();

                         // A new listener is set on every bind; it captures this row's position
                         // and reads the column from the tag, so a recycled cell plays the video
                         // of the row it currently shows.
                         ph.ch[i].bg.setOnClickListener(new View.OnClickListener() {

                             @Override
                             public void onClick(View v) {
                                 int index = (Integer) v.getTag(R.id.acd_item_one_image);
                                 Logger.d(TAG, "subview onClickListener to play, video name is " + ((PadcastDetailVideoData[])getItem(position))[index].title);
                                 // A null slot only logs; otherwise playback needs a connection,
                                 // and without one the activity's no-network dialog is shown.
                                 if (((PadcastDetailVideoData[])getItem(position))[index] != null) {
                                     if (Util.hasInternet()) {
                                         // An existing history entry for this video is reused as
                                         // it is; otherwise a minimal entry is built from the
                                         // cell's picture, title, id and play count.
                                         PlayHistory playHistory = playHistoryService.getHistoryByvideoid(((PadcastDetailVideoData[])getItem(position))[index].icode);
                                         if (playHistory == null) {
                                             playHistory = new PlayHistory();
                                             playHistory.setCats("");
                                             playHistory.setImg(((PadcastDetailVideoData[])getItem(position))[index].picUrl);
                                             playHistory.setTitle(((PadcastDetailVideoData[])getItem(position))[index].title);
                                             playHistory.setVideoid(((PadcastDetailVideoData[])getItem(position))[index].icode);
                                             playHistory.setTotal_pv(((PadcastDetailVideoData[])getItem(position))[index].playTimes);
                                         }
                                         // The page reference and statistics event are recorded
                                         // before launching; any exception there, including from
                                         // the cast of mContext, is printed and playback still
                                         // starts.
                                         try {
                                             TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
                                             pageRef.tag = "CONCERNS_DETAIL_VV";
                                             ((ConcernsDetailsActivity)mContext).setCurPageRef(pageRef);
                                             HashMap<String, String> purchase = new HashMap<String, String>();
                                             purchase.put("opt", "点击视频");
                                             YoukuTVBaseApplication.umengStat(mContext, "CONCERNS_DETAIL_OPT", purchase);
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                         }

                                         Youku.goPlayer(mContext, playHistory);

                                     } else {
                                         ((BaseActivity)mContext).showNoNetworkCancelDialog();
                                     }
                                 } else {
                                     Logger.d(TAG, "concern PadcastDetailVideoData no data");
                                 }
                             }
                         });

                         ph.ch[i].bg.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                @SuppressWarnings("unused")
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    int wIndex = (Integer)v.getTag(R.id.acd_item_one_image);
                                    // Climbs three parents from bg to the row view whose tag is
                                    // the ParentViewHolder, which requires bg to sit exactly three
                                    // levels below the row root in the item layout.
                                    View vgz = (View)v.getParent().getParent().getParent();
                                    ParentViewHolder parent = (ParentViewHolder)vgz.getTag();
                                    MarqueeTextView childTitleView = parent.ch[wIndex].title;
                                    ImageView bg = parent.ch[wIndex].bg;
                                    // On API 17 and below the marquee is toggled directly; on
                                    // newer levels a FocusRunable is posted to yHandler, so the
                                    // selection change runs after the current focus callback
                                    // returns.
                                    if(sdk <= 17){
                                        childTitleView.setMarquee(hasFocus);                           
                                    } else {
                                        FocusRunable r = new FocusRunable(childTitleView, hasFocus, bg);
                                        yHandler.post(r);
                                    }
                                    if(hasFocus) {
                                        // pz is both the minimum the activity's getSumOneTime()
                                        // must reach and the page size requested. Example: with
                                        // the header and 30 rows the list size is 31, so only
                                        // position 21 can start a load, and only if
                                        // getSumOneTime() is at least 60, loadIsOver is false and
                                        // mIsRun is false.
                                        int pz = 60;
                                        // request the next page when focus nears the end of the loaded rows
                                        if(position > 0 && (position+10) == mmlist.size() &&  !loadIsOver && ConcernsDetailsActivity.getInstance().getSumOneTime() >= pz && !mIsRun){
                                            Logger.d(TAG, "loading next page");
                                            int userId = ConcernsDetailsActivity.getInstance().getUserId();
                                            int pg = ConcernsDetailsActivity.getInstance().getPg();
                                            Logger.d(TAG, "pageSize=" + pz);
                                            ConcernsDetailsActivity.getInstance().getPodCastVideos(""+userId, "", "" + pg, "" + pz);
                                            // The triggering cell's row and column are read back
                                            // from the bg tags.
                                            whichRow = (Integer)v.getTag(R.id.acd_item_one_time);
                                            whichIndex = (Integer)v.getTag(R.id.acd_item_one_image);
                                        }
                                    }
                                }
                            });

                     } else {
                         ph.ch[i].itemView.setVisibility(View.INVISIBLE);
                     }
                 }
         }
         
		return convertView;
	}

	/**
	 * Checked before every page request; true stops further loading.
	 */
	public void setLoadIsOver(boolean isover) {
	    loadIsOver = isover;
	}

    /**
     * Fills the header from the profile data, picks the button background from isSub and installs
     * the click handler that toggles the subscription.
     */
    public void setHeaderView(ParentViewHolder holder, PadcastDetailData.Data data) {
        holder.iv_cover.setFadIn(false);
        holder.iv_cover.setImageUrl(data.userpic_220_220, holder.iv_cover.getWidth(), holder.iv_cover.getHeight());
        holder.tv_name.setText(data.nickname);
        // Each count is a numeric string parsed to long; a null or non-numeric value throws here.
        String subscribeSum = YoukuUtil.fromatNumber(Long.valueOf(data.subedNum));
        holder.tv_subscribe_sum.setText(subscribeSum);
        String playSum = YoukuUtil.fromatNumber(Long.valueOf(data.totalPlayTimes));
        holder.tv_play_sum.setText(playSum);
        String videoSum = YoukuUtil.fromatNumber(Long.valueOf(data.itemNum));
        // The last character of the formatted video count is removed before the label prefix is
        // added.
        holder.tv_video_sum.setText("视频数量：" + videoSum.substring(0, videoSum.length()-1));
        holder.tv_lasttime.setText("最后更新：" + data.updatetime);
        holder.tv_desc.setText("简介：" + data.desc);
        if (isSub) {
            holder.btn_subscribe.setBackgroundResource(R.drawable.backgroud_padcast_sub_cancel);
        } else {
            holder.btn_subscribe.setBackgroundResource(R.drawable.backgroud_padcast_sub);
        }
        
        // The handler reads isSub at click time rather than bind time, so after YHandler flips it,
        // the same listener performs the opposite action.
        holder.btn_subscribe.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (isSub) {
                    if (Youku.isLogined) {
                        Logger.d(TAG, "login, cancel subscript & delete from db");
                        cancelSubscript("" + mId, "" + mType);
                    } else {
                        Logger.d(TAG, "logout, cancel subscript & delete from db");
                    	// Logged out: the local row is removed directly, and a true result is
                    	// posted so that YHandler updates the button the same way it does after a
                    	// server success.
                    	concernsDB.delete("" + mId);
                        Message m = new Message();
                        m.what = SUCCESS_CANCEL_SUB;
                        m.obj = true;
                        yHandler.sendMessage(m);
                    }
                } else {
                    if (Youku.isLogined) {
                        Logger.d(TAG, "login, do subscript & insert into db");
                        doSubscript("" + mId, "" + mType);
                    } else {
                        Logger.d(TAG, "logout, cancel subscript & insert into db");
                    	// Inserts the details record filled during the header bind.
                    	concernsDB.insert(details);
                        Message m = new Message();
                        m.what = SUCCESS_SUB;
                        m.obj = true;
                        yHandler.sendMessage(m);
                    }
                }
            }
        });
    }

    /**
     * Posts a cancel request with the application cookie. On a success status the parsed result is
     * forwarded as msg.obj, which YHandler reads as a Boolean. A failure or any other status posts
     * nothing, so isSub and the button stay as they were.
     */
    public void cancelSubscript(String subid, String subtype) {
         HttpRequestManager httpRequestTask = new HttpRequestManager<StatusResultData>();
         httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
         HttpIntent httpIntent = new HttpIntent(URLContainer.cancelSubscript(subid, subtype), "POST", true);
         httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {
                StatusResultData data = JSON.parseObject(httpRequestManager.getDataString(), StatusResultData.class);
                if (data != null && data.status.equals("success")) {
                    Message m = new Message();
                    m.what = SUCCESS_CANCEL_SUB;
                    m.obj = data.result;
                    yHandler.sendMessage(m);
                }
            }
        
            @Override
            public void onFailed(String failReason) {

            }
         });
    }
    
    /**
     * Follows the same flow as cancelSubscript against the add URL, except that a success status
     * always posts true instead of a server field.
     */
    public void doSubscript(String subid, String subtype) {
         HttpRequestManager httpRequestTask = new HttpRequestManager<RequestResult>();
         httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
         HttpIntent httpIntent = new HttpIntent(URLContainer.addSubscript(subid, subtype), "POST", true);
         httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
             
            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {
                RequestResult data = JSON.parseObject(httpRequestManager.getDataString(), RequestResult.class);
                if (data != null && data.status.equals("success")) {
                    Message m = new Message();
                    m.what = SUCCESS_SUB;
                    m.obj = true;
                    yHandler.sendMessage(m);
                }
            }

            @Override
            public void onFailed(String failReason) {

            }
         });
    }
    
    /**
     * Applies subscription results by flipping isSub and the button background, recording a
     * statistics event and keeping concernsDB in step; button changes go to mHolder, the holder
     * passed when the handler was made.
     */
    class YHandler extends Handler {

        private ParentViewHolder mHolder;
        
        public YHandler(ParentViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            	case SUCCESS_CANCEL_SUB:
            	    // A false result puts back the subscribed look and state rather than clearing
            	    // it.
            	    boolean isSuccess = (Boolean)msg.obj;
                    if (isSuccess) {
                        try {
                            HashMap<String, String> purchase = new HashMap<String, String>();
                            purchase.put("opt", "取消订阅");
                            YoukuTVBaseApplication.umengStat(mContext, "CONCERNS_DETAIL_OPT", purchase);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mHolder.btn_subscribe.setBackgroundResource(R.drawable.backgroud_padcast_sub);
                        isSub = false;
                        concernsDB.delete("" + mId);
                    } else {
                        mHolder.btn_subscribe.setBackgroundResource(R.drawable.backgroud_padcast_sub_cancel);
                        isSub = true;
                    }
            	    break;
            	case SUCCESS_SUB:
            	    // On success the details record is inserted into concernsDB; a false result
            	    // resets to the unsubscribed look.
            	    boolean isSuccess1 = (Boolean)msg.obj;
                    if (isSuccess1) {
                        try {
                            HashMap<String, String> purchase = new HashMap<String, String>();
                            purchase.put("opt", "增加订阅");
                            YoukuTVBaseApplication.umengStat(mContext, "CONCERNS_DETAIL_OPT", purchase);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mHolder.btn_subscribe.setBackgroundResource(R.drawable.backgroud_padcast_sub_cancel);
                        isSub = true;
                	    concernsDB.insert(details);
                    } else {
                        mHolder.btn_subscribe.setBackgroundResource(R.drawable.backgroud_padcast_sub);
                        isSub = false;
                    }
            	    break;
            }
        }
    };

	/**
	 * Posted from focus changes on newer API levels; run sets the title's selected state to the
	 * focus value it was built with.
	 */
	private class FocusRunable implements Runnable {

        TextView title;
        boolean hasFocus;
        ImageView miv;

        public FocusRunable(TextView v, boolean focus, ImageView iv) {
            title = v;
            hasFocus = focus;
            miv= iv;
        }
        @Override
        public void run() {
            Logger.d(TAG, "setting MarqueeTextView focus, thread is running");
            if(hasFocus) {
                title.setSelected(true);
            } else {
                title.setSelected(false);
            }
            Logger.d(TAG, "hasFocus=" + hasFocus + ", runnable hashCode=" + hashCode() + ", runnable end");
        }
    }
}
