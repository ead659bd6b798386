package com.eltevel.tv.util;

import android.os.Handler;
import android.os.Message;

/**
 * Schedule a countdown until a time in the future, with 
 * regular notifications on intervals along the way.
 *
 * Example of showing a 30 second countdown in a text field:
 *
 * <pre class="prettyprint">
 * new CountDownTimer(30000, 1000) {
 *
 *     public void onTick(long millisUntilFinished) {
 *         mTextField.setText("seconds remaining: " + millisUntilFinished / 1000);
 *     }
 *
 *     public void onFinish() {
 *         if(mSwitch.getChecked()) { // for some reason
 *             Intent i = new Intent(this, MyActivity.class);
 *             startActivity(i); // launch an activity 
 *         } else { // for some other reason
 *             Intent i = new Intent(this, AnotherActivity.class);
 *             startActivity(i); // launch an activity after 30 seconds
 *         }
 *         mTextField.setText("all done!");
 *     }
 *
 * }.onStart();
 * </pre>
 * 
 */
public abstract class CountDownTimer {

    /**
    * Total duration of the countdown in millis.
    */
    private long mMillisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long mCountdownInterval;

    /**
     * Remaining time, cut by one interval per running message; pause and cancel leave it as it is,
     * so a later resume continues from here.
     */
    private long mRemainderTime;

    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #onStart} until the countdown is done and {@link #onFinish}
     *   is called.
     * @param intervalTime The interval along the way to receive
     *   {@link #onTick} callbacks.
     */
    public CountDownTimer(long millisInFuture, long intervalTime) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = intervalTime;
        mRemainderTime = millisInFuture;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        // Only drops queued messages; mRemainderTime is not reset, so calling onStart again
        // continues the old countdown.
        mHandler.removeMessages(MSG_RUNNING);
        mHandler.removeMessages(MSG_PAUSED);
    }

    /**
     * Any queued running message is dropped, and the next one goes out after one interval (or the
     * remaining time, if shorter). With a 1000 ms interval, resuming at 25000 ticks 24000 a second later.
     */
    public final void onResume() {
        mHandler.removeMessages(MSG_PAUSED);
        mHandler.removeMessages(MSG_RUNNING);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RUNNING),
                Math.min(mCountdownInterval, mRemainderTime));
    }
    
    /**
     * Removing the running message is what stops the chain; the paused message itself does nothing
     * when handled.
     */
    public final void onPause() {
        mHandler.removeMessages(MSG_RUNNING);
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_PAUSED));
    }
    
    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimer onStart() {
        // A zero or negative duration calls onFinish synchronously on the caller's thread, with no
        // tick.
        if (mMillisInFuture <= 0) {
            onFinish();
        } else if (mRemainderTime <= 0) {
        	onFinish();
        } else{
            // The first tick comes one interval later; there is no tick at the start.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RUNNING), mCountdownInterval);
        }
        return this;
    }
    
    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);
    
    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    
    private static final int MSG_RUNNING = 1;
    private static final int MSG_PAUSED = 2;

    // handles counting down
    private Handler mHandler = new Handler() {
        // The Handler is built without an explicit Looper, so it binds to the constructing
        // thread's looper, and callbacks run on that thread.
        public void handleMessage(Message msg) {

            synchronized (CountDownTimer.this) {
                if(msg.what == MSG_RUNNING){
                    // With 30000 and 1000, the first tick reports 29000. With 2500 and 1000, the
                    // ticks report 1500, then a 500 ms wait leads to onFinish.
                    mRemainderTime -= mCountdownInterval; // subtract the interval
                    if (mRemainderTime <= 0) {
                        onFinish();
                    } else if (mRemainderTime < mCountdownInterval) {
                        // no tick, just delay until done
                        sendMessageDelayed(obtainMessage(MSG_RUNNING), mRemainderTime);
                    } else {
                        onTick(mRemainderTime);

                        sendMessageDelayed(obtainMessage(MSG_RUNNING), mCountdownInterval);
                    }
                }else if(msg.what == MSG_PAUSED){
                    //pause
                }
                
            }
        }
    };

}
