/*
 * Entry screen that shows a fixed loading image and, after a one-second delay, moves on based on a
 * launch counter kept in shared preferences. When the counter is 0, it opens LaunchActivity with
 * extra "flag" = 1 and stores 1. Otherwise it opens TabHostActivity. Either way it finishes
 * itself, so pressing back from the next screen does not return here. The click handler is tied to
 * isNewYear, which initView sets to false.
 */
package com.syneVel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.data.AppShare;
import com.syneVel.ecom.scart.ScartUtil;
import com.syneVel.home_page.newYear.NewYearMainActivity;
import com.lc.R;
import com.landerex.App;

public class MainActivity extends Activity implements OnClickListener {

    private ImageView imageView;

    /**
     * 新春特惠开始时间为2015/2/16 0:0:0
     */
    private static final int START_TIME = 1424016000;
    /**
     * 新春特惠结束时间为2015/2/26 0:0:0
     */
    private static final int END_TIME = 1424880000;

    private boolean isNewYear = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lead_layout);
        App.getInstance().addActivity(this);
        // findView must run before initView, because initView sets the image on imageView.
        findView();
        setListener();
        initView();
    }

    private void findView() {
        imageView = (ImageView) findViewById(R.id.zj_main_loading_image);
    }

    private void setListener() {
    }

    private void initView() {
        isNewYear = false;
        imageView.setImageResource(R.drawable.log_1);
        initEcomConfig();

        stepToNextView();
    }

    /**
     * 是否是时间段内
     *
     * @return
     */
    private boolean isNewYear() {
        // 时间常量以秒为单位
        long curr = System.currentTimeMillis() / 1000;
        // Both bounds are inclusive, and the int constants widen to long for the comparison; a
        // curr exactly equal to START_TIME or END_TIME returns true.
        return curr >= START_TIME && curr <= END_TIME;
    }

    /**
     * 跳转到引导页
     */
    private void stepToNextView() {
        // A Handler built with no arguments posts to the looper of the current thread, which is
        // the main thread in onCreate. The Runnable therefore starts the next activity on the UI
        // thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = AppShare.getSp("useCount");
                // When the key is absent, getInt returns 0, so the first run after the preferences
                // are cleared takes the first branch.
                int count = preferences.getInt("count", 0);
                Intent it;
                if (count == 0) {
                    it = new Intent(MainActivity.this, LaunchActivity.class);
                    it.putExtra("flag", 1);
                    // This branch only runs when count is 0, so ++count stores 1. commit writes
                    // synchronously before the next activity is started.
                    AppShare.getShare("useCount").putInt("count", ++count).commit();
                } else {
                    it = new Intent(MainActivity.this, TabHostActivity.class);
                    Boolean isFlag = AppShare.getSp("flags").getBoolean("isFlag", false);
                }
                MainActivity.this.startActivity(it);
                // Removes this activity from the back stack once the next one has been launched.
                MainActivity.this.finish();
            }
        }, 1000);
    }

    /**
     * 对物流公司方式进行初始化的线程（当前未启动）。
     */
    private void initEcomConfig() {
        new Thread() {
            @Override
            public void run() {// init carriage info
                ScartUtil.getInstance().getCarriage(MainActivity.this);
            }

        };
    }

    @Override
    public void onClick(View v) {
        // Only the loading image's id is handled. Because initView leaves isNewYear false, that
        // case returns before NewYearMainActivity is started.
        switch (v.getId()) {
            case R.id.zj_main_loading_image:
                if (!isNewYear) {
                    return;
                }
                // 新春特惠
                startActivity(new Intent(getApplicationContext(), NewYearMainActivity.class));
                break;
            default:
                break;
        }
    }
}
