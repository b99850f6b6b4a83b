/*
 * Plain option holder with public fields: by default a request loads from cache, accepts all cache
 * types and refreshes; checkUpdatePeriod starts as null.
 */
package cn.com.ixrarex.data;

/**
 * 某一次数据请求的配置选项，包括是否要取缓存数据，取哪一种类型，以及是否更新数据等等
 */
public class DataRequestOption {
    public static final String CACHE_TYPE_ALL="CACHE_TYPE_ALL";
    /**
     * 是否从缓存加载
     */
    public  boolean loadFromCache=true;
    /**
     *  "CACHE_TYPE_ALL" for all,暂时预留
     */
    public String loadFromCacheType= CACHE_TYPE_ALL;
    /**
     * 是否刷新数据
     */
    public  boolean refreshData=true;
    /**
     * 检查更新间隔
     */
    public Long checkUpdatePeriod;
}
