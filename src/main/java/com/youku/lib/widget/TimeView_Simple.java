/*
 * Displays the current date, time and weekday in text views from a layout that a subclass may
 * choose, and refreshes them once a minute. Attaching to a window draws the clock at once and
 * starts a ClockHandler, which calls updateClock at each minute boundary and then reschedules
 * itself. Detaching stops the cycle and drops the pending message. updateClock also signals an
 * optional listener on the hour and the half hour.
 */
package com.youku.lib.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.youku.lib.R;

import java.util.Calendar;
import java.util.Date;

public class TimeView_Simple extends FrameLayout {

	private TextView mYear, mMonth, mDay, mHour, mMinute, mWeek;
	private ClockHandler mClockUpdater;
	
	private HourlyChimeListener hourlyChimeListener;

	private static final String TAG = TimeView.class.getSimpleName();
	private static final boolean DEBUG = false;

	public TimeView_Simple(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getContentRes runs inside this constructor, so an override must not depend on subclass
		// fields, which are not yet set.
		inflater.inflate(getContentRes(), this);
		// A view id missing from the layout gives null here, and updateClock skips that field.
		mYear = (TextView) findViewById(R.id.system_year);
		mMonth = (TextView) findViewById(R.id.system_month);
		mDay = (TextView) findViewById(R.id.system_day);
		mHour = (TextView) findViewById(R.id.system_hour);
		mMinute = (TextView) findViewById(R.id.system_minute);
		mWeek = (TextView) findViewById(R.id.system_week);
		mClockUpdater = new ClockHandler(this);
	}

	protected int getContentRes() {
		return R.layout.time_simple;
	}

	void updateClock() {

		int mSysYear = 0, mSysMonth = 0, mSysDay = 0, mSyshour = 0, mSysminute = 0, mSysWeek = 0, mSystemSecond = 0;

		Calendar mSyscurrentTime=Calendar.getInstance();
		mSyscurrentTime.setTime(new Date());
		mSysYear = mSyscurrentTime.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added: March comes back as 2 and is shown as 3.
		mSysMonth = mSyscurrentTime.get(Calendar.MONTH)+1;
		mSysDay = mSyscurrentTime.get(Calendar.DAY_OF_MONTH);
		mSyshour = mSyscurrentTime.get(Calendar.HOUR_OF_DAY);
		mSysminute = mSyscurrentTime.get(Calendar.MINUTE);
		mSysWeek= mSyscurrentTime.get(Calendar.DAY_OF_WEEK);
		mSystemSecond = mSyscurrentTime.get(Calendar.SECOND);

		if (mYear != null) {
			mYear.setText(String.format("%4d/", mSysYear));
		}
		// Month, day and minute are zero-padded by hand, so 7 becomes "07"; the hour is
		// space-padded instead, so nine o'clock shows as " 9:".
		if (mMonth != null) {
			if (mSysMonth < 10)
				mMonth.setText(String.format("0%d/", mSysMonth));
			else
				mMonth.setText(String.format("%2d/", mSysMonth));
		}
		if (mDay != null) {
			if (mSysDay < 10)
				mDay.setText(String.format("0%d", mSysDay));
			else
				mDay.setText(String.format("%2d", mSysDay));
		}
		if (mHour != null) {
			mHour.setText(String.format("%2d:", mSyshour));
		}
		if (mMinute != null) {
			if (mSysminute < 10)
				mMinute.setText(String.format("0%d", mSysminute));
			else
				mMinute.setText(String.format("%2d", mSysminute));
		}
		if (mWeek != null) {
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
			// week array from Sunday.
			mWeek.setText(week[mSysWeek - 1]);
		}
		
        Logger.d("time", mSyshour + ":" + mSysminute + ":" + mSystemSecond);
		
		// Fires only when this run happens at second 0 of minute 0 or 30; a run later in that
		// minute gives no signal.
		if (((mSysminute == 0 || mSysminute == 30) && mSystemSecond == 0) && hourlyChimeListener != null) {
			hourlyChimeListener.onHourlyChimeSignal();
		}

		invalidate();
	}
	
	public void setHourlyChimeListener(HourlyChimeListener hourlyChimeListener) {
		this.hourlyChimeListener = hourlyChimeListener;
	}

	private String[] week = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mClockUpdater.stopScheduleUpdate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateClock();
		mClockUpdater.startScheduleUpdate();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}
	
	private static class ClockHandler extends YoukuHandler<TimeView_Simple> {
		public ClockHandler(TimeView_Simple Object) {
			super(Object);
		}

		private final int MSG_UPDATE_CLOCK = 0;
		/**
		 * Set by stopScheduleUpdate so that handleYKMessage neither updates nor reschedules after
		 * a stop.
		 */
		private boolean mStopped;

		public void startScheduleUpdate() {
			mStopped = false;
			post();
		}

		public void stopScheduleUpdate() {
			mStopped = true;
			removeMessages(MSG_UPDATE_CLOCK);
		}

		// schedules the next update at the start of the next minute
		private void post() {
			Message m = obtainMessage(MSG_UPDATE_CLOCK);
			Calendar mSyscurrentTime=Calendar.getInstance();
			int mSystemSecond = mSyscurrentTime.get(Calendar.SECOND);
			// The delay runs to the next whole minute and ignores milliseconds: at second 42 the
			// message is sent after 18000 ms.
			long uptimeMillis = (60 - mSystemSecond)*1000;
			sendMessageDelayed(m, uptimeMillis);
		}

		@Override
		public void handleYKMessage(TimeView_Simple object, Message msg) {
			if (!mStopped) {
				object.updateClock();
				post();
			}
		}
	}
}
