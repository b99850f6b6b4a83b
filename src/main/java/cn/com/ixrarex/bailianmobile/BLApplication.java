/*
 * Initializes process-wide services when the app starts. attachBaseContext installs MultiDex
 * before onCreate runs. onCreate then starts analytics and the data and cache managers, loads page
 * configuration and restores the saved app context. It goes on to set the member service URL,
 * start the beacon SDK and its notification service, configure the shared image loader, and report
 * the install channel and version. onTerminate shuts analytics down.
 */
package cn.com.ixrarex.bailianmobile;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.cache.BLCacheManager;
import cn.com.ixrarex.data.BLDataManager;

import com.digitalanalytics.api.DigitalAnalytics;
import com.galronor.beacon.sdk.BeaconManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.cordova.utils.Perference;
import org.xmlpull.v1.XmlPullParserException;

public class BLApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here, before onCreate, so classes kept in secondary dex files can be loaded
		// once onCreate starts referencing libraries.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// umeng 统计场景
		MobclickAgent.setScenarioType(this,MobclickAgent.EScenarioType.E_UM_NORMAL);
		
		DigitalAnalytics.startup(this);
		BLDataManager.setup(this);
		BLCacheManager.setup(this);

		// 从文件读取配置文件到内存
		setupPageManager();

		// 启动APP时，恢复之前的缓存
		restoreAppContext();
		// 信标推送所用的会员服务器地址
		Perference.URL = getString(R.string.member_service_url);
		// 微肯 beacon SDK: 以开发者账号启动 (会员由 IbeacomPluginEntrance setUser 绑定), 并启动接收其推送的服务
		BeaconManager.getInstance().initDevAccount(getString(R.string.galronor_dev_account), getString(R.string.galronor_dev_key), this);
		startService(new Intent(this, IbeaconNotificationService.class));
		// Default display options: images cache on disk but not in memory, decoded as RGB_565 at 2
		// bytes per pixel instead of 4 for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null).cacheInMemory(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).showImageForEmptyUri(null)
				.showImageOnFail(null).cacheOnDisk(true).build();

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();

		// Disk-cached images are capped at 75% of the screen size, so a 1080x1920 display gives
		// 810x1440; the disk cache holds at most 200 files and 1024*1024*40 = 41,943,040 bytes,
		// and the memory cache gets 15% of available memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				(Context) this)
				// 线程池内加载的数量
				.threadPoolSize(3)
				// 线程优先级
				.threadPriority(3)
				// 硬盘缓存图片的最大宽高
				.diskCacheExtraOptions((int) (dm.widthPixels * 0.75),
						(int) (dm.heightPixels * 0.75), null)
				// //缓存图片最大数
				.diskCacheFileCount(200)
				// 硬盘缓存的最大大小
				.diskCacheSize(1024 * 1024 * 40)
				// 默认的图片显示选项
				.defaultDisplayImageOptions(options)
				// 缓存的文件名生成器(MD5)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// 内存中不缓存同一图片的多种尺寸
				.denyCacheImageMultipleSizesInMemory()
				// 设置可以分配多少给内存的缓存
				.memoryCacheSizePercentage(15)
				.build();

		// Must run before any ImageLoader display call, since the singleton needs this
		// configuration first.
		ImageLoader.getInstance().init(config);
		
		//统计安装渠道
		DigitalAnalyUtils.getInstance().setAPPMarket(getString(R.string.publish_channel));
		
		//统计APP版本
		try {
			// Looks up this app's own package; if the lookup fails, the version is simply not
			// reported.
			PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			String appVersionName = info.versionName;
			DigitalAnalyUtils.getInstance().setVersionName(appVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	private void restoreAppContext() {
		AppContext.getInstance().restoreAppContext(getApplicationContext());
	}

	private void setupPageManager() {
		try {
			// Reads the page configuration from XML; on an IO or parse error the trace is printed
			// and startup continues.
			PageManager.getInstance().setContext(getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated processes, so this shutdown does not run on
		// real devices.
		DigitalAnalytics.shutdown();
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
}
