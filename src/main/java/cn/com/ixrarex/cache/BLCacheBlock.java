/*
 * Cache entry that adds an absolute expiry time in milliseconds, where 0 means it never expires.
 */
package cn.com.ixrarex.cache;

import cn.com.ixrarex.data.BLEntity;

public class BLCacheBlock extends BLSimpleCacheBlock {

	private static final long serialVersionUID = 8598435989810128154L;
	protected long expire;


	public long getExpire() {
		return this.expire;
	}

	public void setExpire(long e) {
		this.expire = e;
	}

	public boolean isExpire() {
		return expire != 0 && System.currentTimeMillis() >= expire;
	}

	public BLCacheBlock(BLEntity data, String raw, long expire) {
		super();
		this.data = data;
		this.raw = raw;
		// The expire argument arrives in seconds: 60 with createTime 1,000,000 gives 1,060,000.
		this.expire = (expire == 0 ? expire
				: (expire * 1000 + this.createTime.longValue()));
	}

}
