/*
 * Shows a countdown as six single-digit text views for hours, minutes and seconds, and hides
 * itself after it passes zero. setTime splits the values into digits and writes them. start runs a
 * Timer that posts a message to a Handler every second, and the Handler calls countDown on its own
 * thread. countDown reads, decrements and rewrites the digits held in the text views, so the
 * displayed text is the only countdown state. stop cancels the timer and clears any pending
 * messages.
 */
package cn.com.ixrarex.bailianmobile.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 限时抢购倒计时view
 */
@SuppressLint("HandlerLeak")
public class RushBuyCountDownTimerView extends LinearLayout {
    
    private Context context;
    
    /**
     * 倒计时时数，十位
     */
    private TextView tv_hour_decade;
    
    /**
     * 倒计时时数，个位
     */
    private TextView tv_hour_unit;
    
    /**
     * 倒计时分数，十位
     */
    private TextView tv_min_decade;
    
    /**
     * 倒计时分数，个位
     */
    private TextView tv_min_unit;
    
    /**
     * 倒计时秒数，十位
     */
    private TextView tv_sec_decade;
    
    /**
     * 倒计时秒数，个位
     */
    private TextView tv_sec_unit;
    
    /**
     * Hold the digits computed by setTime; countDown works from the text views instead.
     */
    private int hour_decade, hour_unit, min_decade, min_unit, sec_decade, sec_unit;
    
    /**
     * Created with the view, so ticks are delivered on the thread that built it. The weak
     * reference keeps queued messages from holding the view alive.
     */
    private final Handler mHandler = new MyHandler(this);

    private Timer timer;
    
    private class MyHandler extends Handler{  
        WeakReference<RushBuyCountDownTimerView> timerView = null;  
        MyHandler(RushBuyCountDownTimerView activity){
            timerView = new WeakReference<RushBuyCountDownTimerView>(activity);  
        }  
          
        @Override  
        public void handleMessage(Message msg) {  
            RushBuyCountDownTimerView activity = timerView.get();  
            if(activity != null){  
                timerView.get().countDown(); 
            }  
        }  
    }  

    public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_countdowntimer, this);
        tv_hour_decade = (TextView)view.findViewById(R.id.tv_hour_decade);
        tv_hour_unit = (TextView)view.findViewById(R.id.tv_hour_unit);
        tv_min_decade = (TextView)view.findViewById(R.id.tv_min_decade);
        tv_min_unit = (TextView)view.findViewById(R.id.tv_min_unit);
        tv_sec_decade = (TextView)view.findViewById(R.id.tv_sec_decade);
        tv_sec_unit = (TextView)view.findViewById(R.id.tv_sec_unit);
    }

    public void start(){
        if (timer == null) {
            // The guard means repeated calls keep a single timer. The first tick has no delay, so
            // one second is taken off at once.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                        mHandler.sendEmptyMessage(0);
                }
            }, 0, 1000);
        }
    }
    
    public void stop(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mHandler != null) {
            // Drops ticks already queued, so none reaches countDown after stop.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * 函数简述：设置倒计时时间
     */
    public void setTime(int hour, int min, int sec){
        // Out-of-range values are ignored silently and the display is left as it was.
        if (hour < 60 && min < 60 && sec < 60 && hour >= 0 && min >= 0 && sec >= 0) {
            // For example, 37 gives decade 3 and unit 7.
            hour_decade = hour / 10;
            hour_unit = hour - hour_decade * 10;
            min_decade = min / 10;
            min_unit = min - min_decade * 10;
            sec_decade = sec / 10;
            sec_unit = sec - sec_decade * 10; 
            tv_hour_decade.setText("" + hour_decade);
            tv_hour_unit.setText("" + hour_unit);
            tv_min_decade.setText("" + min_decade);
            tv_min_unit.setText("" + min_unit);
            tv_sec_decade.setText("" + sec_decade);
            tv_sec_unit.setText("" + sec_unit);
        }
    }
    
    /**
     * 函数简述：倒计时
     */
    private void countDown(){
        // Each carry function decrements one digit and returns true only when that digit wrapped
        // below zero. Because && short-circuits, the next digit is decremented only on a borrow.
        // From 01:00:00, the seconds and minutes wrap to 59 and the hour unit drops to 0, giving
        // 00:59:59. Only when every digit wraps, from 00:00:00, is the view hidden and the timer
        // stopped.
        if (isCarry4Unit(tv_sec_unit) && isCarry4Decade(tv_sec_decade) && isCarry4Unit(tv_min_unit) && isCarry4Decade(tv_min_decade)
                && isCarry4Unit(tv_hour_unit) && isCarry4Decade(tv_hour_decade)) {
            setVisibility(View.GONE);
            stop();
        }
    }
    
    private boolean isCarry4Decade(TextView tv_time){
        // Requires the text view to hold a plain number, as setTime writes. Any other text makes
        // Integer.valueOf throw.
        int time = Integer.valueOf(tv_time.getText().toString());
        time--;
        if (time < 0) {
            // The tens digits run 0 to 5, so a borrow resets this digit to 5.
            time = 5;
            if (!tv_time.getText().equals(String.valueOf(time))) {
                tv_time.setText(""+time);
            }
            return true;
        }else {
            if (!tv_time.getText().equals(String.valueOf(time))) {
                tv_time.setText(""+time);
            }
            return false;
        }
    }
    
    private boolean isCarry4Unit(TextView tv_time){
        int time = Integer.valueOf(tv_time.getText().toString());
        time--;
        if (time < 0) {
            // Units digits wrap from 0 back to 9.
            time = 9;
            if (!tv_time.getText().equals(String.valueOf(time))) {
                tv_time.setText(""+time);
            }
            return true;
        }else {
            if (!tv_time.getText().equals(String.valueOf(time))) {
                tv_time.setText(""+time);
            }
            return false;
        }
    }
}
