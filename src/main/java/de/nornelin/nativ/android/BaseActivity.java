package de.nornelin.nativ.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import de.nornelin.menu.Factory;
import de.nornelin.menu.FactoryImpl;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.nativ.Simulator;

/**
 * The app's activity. While it exists it holds the running menu in menuMaster, started the way
 * the Simulator start does with the app's files folder as Nativ's data folder, and ticks it every
 * 40 ms on the main thread while resumed.
 */
public class BaseActivity extends Activity {

    public static MenuMaster menuMaster;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Simulator.tick(menuMaster);
            handler.postDelayed(this, 40);
        }
    };

    /**
     * The activity a notification opens.
     */
    public static Class<?> getMainActivityClass(Context context) {
        return BaseActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.setProperty("axio.dataDir", getFilesDir().getPath());
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        Nativ.screenDimensionWidth = dm.widthPixels;
        Nativ.screenDimensionHeight = dm.heightPixels;
        FactoryImpl.ASYNC_CONNECT_TYPE = Integer.getInteger("axio.connectType", 0);
        Factory.setFactory(new FactoryImpl());
        menuMaster = new MenuMaster();
        menuMaster.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        menuMaster.resume();
        handler.postDelayed(tick, 40);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(tick);
        menuMaster.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        menuMaster = null;
        super.onDestroy();
    }
}
