/*
 * Runs the launch screen: it shows the launch drawable and, unless started from a push route, asks
 * GuideDataModel whether guide or advert content exists. onResume posts a fallback that opens the
 * main page after 2 s for a push launch or 10 s otherwise. A guide reply with any guide or advert
 * documents cancels the fallback and schedules the guide screen; an empty reply or a parse error
 * schedules the main page instead. executeOnSplashTimeout keeps the splash up for at least
 * HIDE_TIMEOUT after onResume. Every task posts to the one Handler h and clears it before running,
 * so only one destination fires.
 */
package cn.com.ixrarex.bailianmobile.page.Root;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.GuideDataModel;
import cn.com.ixrarex.bailianmobile.page.Guide.GuideViewController;
import cn.com.ixrarex.bailianmobile.page.IPageNaviAdapter;
import cn.com.ixrarex.bailianmobile.page.PageForwardParameters;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.data.entity.BLLauncherList;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.apache.cordova.LOG;

public class RootPage2 extends FragmentActivity implements IPageNaviAdapter {

    private static final String TAG = RootPage2.class.getSimpleName();
    /**
     * Minimum splash time in milliseconds, and the whole delay for push launches.
     */
    private final int HIDE_TIMEOUT = 2000;
    /**
     * Longest wait for a guide reply before the main page opens anyway.
     */
    protected final int MAX_SPLASH_TIMEOUT = 10000;
    protected GuideDataModel myGuidDataModel;
    protected String pageId = "RootPage";
    protected String params = null;
    protected Handler h = new Handler();
    /**
     * Clearing h first cancels any other queued destination, such as a scheduled guide launch.
     */
    protected Runnable goMainPage = new Runnable() {
        @Override
        public void run() {
            h.removeCallbacksAndMessages(null);
            goMainPage(RootPage2.this);
        }
    };
    /**
     * Set only on the non-push path; if it stays 0, executeOnSplashTimeout computes a negative
     * delay and runs at once.
     */
    protected long startTime;

    protected class GuideDataHandler implements GuideDataModel.IGuideDataHandler {
        @Override
        public void onResult(final JsonObject data) {
            parseJson(data);
        }
    }

    protected void parseJson(final JsonObject data) {
        try {
            // A missing "advert" or "guide" key makes get return null and throw; the catch logs it
            // and the code falls through to the main page.
            BLLauncherList adv = GuideViewController.parseString(data.get("advert").getAsString());
            final BLLauncherList guide = GuideViewController.parseString(data.get("guide").getAsString());

            if (guide.getDocuments1().size() > 0
                    || adv.getDocuments1().size() > 0) {
                // Cancels the 10 s fallback so it can't open the main page over the guide.
                h.removeCallbacksAndMessages(null);
                executeOnSplashTimeout(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(getApplicationContext(), GuideViewController.class);
                        // The whole reply is passed on as JSON for the guide screen to parse
                        // again.
                        i.putExtra("params", new Gson().toJson(data));
                        i.putExtra("pageId", "Guide");
                        startActivity(i);
                        // Finishing removes the splash from the back stack.
                        finish();
                    }
                });


                // Skips the main-page scheduling below, which covers both an empty reply and an
                // exception.
                return;
            }


        } catch (Exception e) {
            LOG.d(getClass().getSimpleName(), e.getMessage());
        }

        executeOnSplashTimeout(goMainPage);

    }

    public static void goMainPage(Activity act) {
        goMainPage(act, null);
    }

    public static void goMainPage(Activity act, Bundle bundle) {
        PageManager.getInstance().navigate(act, "Main", bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundResource(R.drawable.launch);
        myGuidDataModel = new GuideDataModel();
        // Push launches skip the guide check and go straight to the main page.
        if (!getIntent().hasExtra(PageForwardParameters.ROUTE_TYPE_PUSH)) {
            myGuidDataModel.checkGuide(this, new GuideDataHandler());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().hasExtra(PageForwardParameters.ROUTE_TYPE_PUSH)) {
            h.postDelayed(goMainPage, HIDE_TIMEOUT);
        } else {
            h.postDelayed(goMainPage, MAX_SPLASH_TIMEOUT);
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStop() {
        // Detaches the guide callback and drops every pending task, so nothing navigates once the
        // splash is no longer visible.
        myGuidDataModel.removeHandler();
        h.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getParams_2() {
        return params;
    }

    protected void executeOnSplashTimeout(Runnable... rs) {
        long cur = System.currentTimeMillis();
        // Remaining minimum splash time, e.g. startTime 1000 and cur 1500 give 2000 - 500 = 1500
        // ms; after 3 s it goes negative and is clamped to 0.
        long delay = HIDE_TIMEOUT - (cur - startTime);
        if (delay < 0) {
            delay = 0;
        }
        MyExecuter me = new MyExecuter();
        me.addTasks(rs);
        h.postDelayed(me, delay);
    }

    /**
     * Runs several tasks as one posted message: it clears h first so the fallback or an earlier
     * scheduled run can't follow, then runs the tasks in the order they were added.
     */
    class MyExecuter implements Runnable {
        protected ArrayList<Runnable> lst = new ArrayList<Runnable>();

        @Override
        public void run() {
            h.removeCallbacksAndMessages(null);
            for (Runnable r : lst) {
                r.run();
            }
        }

        public void addTasks(Runnable[] tasks_) {
            for (Runnable r : tasks_) {
                lst.add(r);
            }
        }

    }
}
