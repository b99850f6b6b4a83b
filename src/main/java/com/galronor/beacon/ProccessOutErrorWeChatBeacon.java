package com.galronor.beacon;

import android.content.Context;

import com.galronor.beacon.model.Beacon;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 处理微信偶然出现的Beacon数据非推导数据的线程
 */
public class ProccessOutErrorWeChatBeacon {

    static ArrayList expiredKeys = new ArrayList();

    /**
     * 微信是否在wait状态中
     */
    boolean waiting = false;
    private ProccessOutErrorWeChatBeacon$ProccessOutErrorWeChatThread thread = null;
    /** 是否仍然处理中 */
    boolean isProccess = true;
    /** 数据列表 */
    HashMap checkIns = new HashMap();
    private static ProccessOutErrorWeChatBeacon instance = null;

    public static ProccessOutErrorWeChatBeacon getInstance() {
        if (instance == null) {
            instance = new ProccessOutErrorWeChatBeacon();
        }
        return instance;
    }

    /**
     * The worker starts with the single instance and loops while isProccess stays true.
     */
    private ProccessOutErrorWeChatBeacon() {
        thread = new ProccessOutErrorWeChatBeacon$ProccessOutErrorWeChatThread(this);
        thread.start();
    }

    /**
     * 加入新数据
     */
    public void putLastCheckIn(Context context, boolean status, Beacon beacon, String BeaconKey) {
        synchronized (checkIns) {
            // Only the first check-in per key is kept. A repeat put leaves the original timestamp,
            // so the 12 s timeout counts from the first put.
            if (checkIns.get(BeaconKey) == null) {
                // Slot order is read by index in the worker: 0 context, 1 status, 2 beacon, 3 put
                // time in ms.
                Object[] objs = new Object[] { context, status, beacon, System.currentTimeMillis() };
                checkIns.put(BeaconKey, objs);
            }
        }
        // Notify only when the worker sits in its untimed wait. The timed wait ends on its own.
        if (waiting) {
            thread.proccessOutErrorNotify();
        }
    }

    /**
     * 根据Key删除数据
     */
    public boolean removeLastCheckIn(String BeaconKey) {
        boolean flag = false;
        synchronized (checkIns) {
            if (checkIns.get(BeaconKey) != null) {
                checkIns.remove(BeaconKey);
                flag = true;
            }
        }
        return flag;
    }
}
