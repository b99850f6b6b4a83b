/*
 * Plays a frame animation on an ImageView. It loads the drawable named imgBaseName plus a frame
 * number, then posts itself back onto a Handler every playInterval milliseconds. All public fields
 * must be set before the first post. The context, view and handler are held weakly, so the loop
 * ends once any of them is collected or stop is set. reset clears stop and rewinds the frame but
 * does not post again.
 */
package cn.com.ixrarex.bailianmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import cn.com.ixrarex.bailianmobile.utils.ImageUtil;

import java.lang.ref.WeakReference;

/**
 * gif动画类
 */
public class RefreshGifImageViewTask implements Runnable{
	//动画播放间隔
	public int playInterval;
	//当前播放的编号
	protected int gifId;
	//最大图片编号
	public int maxGifNumber;
	//开始图片编号
	public int startGifNumber;
	//图片基本名称
	public String imgBaseName;
	//是否停止
	public boolean stop;
	//上下文
	public WeakReference<Context> context;
	//要执行动画的ImageView对象
	public WeakReference<ImageView> imageView;
	//handler对象
	public WeakReference<Handler> handler;
	
	//动画逻辑
	@Override
	public void run() {
		// gifId starts at 0, so the first run jumps straight to startGifNumber.
		if(gifId < startGifNumber)
			gifId = startGifNumber;
		//获取弱对象
		Context ctx = context.get();
		ImageView iv = imageView.get();
		Handler h = handler.get();
		//如果弱对象未被回收，同时没有暂停任务，则继续执行，否则不再执行
		if(ctx != null && iv != null && h != null && !stop)
		{
			//通过重复加载图片，来实现了gif图的播放
			Bitmap b = ImageUtil.loadResBitmapWithName(imgBaseName + gifId, ctx);
			if(b != null)
				iv.setImageBitmap(b);
			//如果动画播放完后，gifId需要重置，否则gifId+1
			if(gifId == maxGifNumber)
			{
				// For example, with start 1 and max 5, frames 1 to 5 show and then 1 again; the
				// max frame is shown before the wrap.
				gifId = startGifNumber;
			}
			else
			{
				++gifId;
			}
			//通过handler的延时特性，替代循环，来达到gif播放的目的
			if(!stop)
			{
				//将当前方法以playInterval毫秒的延时效果，放到handler队列中去
				h.postDelayed(this, playInterval);
			}
		}
	}
	
	/**
	 * 清除停止标志，同时重置播放编号
	 */
	public void reset()
	{
		this.stop = false;
		this.gifId = this.startGifNumber;
	}
}
