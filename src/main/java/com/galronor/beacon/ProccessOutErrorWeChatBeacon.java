/*
 * Delays the check-out of beacons reported through putLastCheckIn. Each report is held in checkIns
 * under its key, together with the time it arrived. A background thread, started by the
 * singleton's constructor, ends the report 12 seconds later unless removeLastCheckIn drops it
 * first. Ending an entry removes the key from CheckedStateDatabases and sends a check-out callback
 * to BeaconManager. The worker rescans every 7 seconds while entries are pending and otherwise
 * waits with no timeout; the waiting flag tells putLastCheckIn when it must wake the worker
 * through the thread's monitor.
 */
package com.galronor.beacon;

import android.content.Context;

import com.galronor.beacon.model.Beacon;

import java.util.ArrayList;
import java.util.HashMap;
import com.galronor.beacon.database.CheckedStateDatabases;
import com.galronor.beacon.model.BeaconInfo;
import com.galronor.beacon.sdk.BeaconManager;
import com.galronor.beacon.util.LogUtil;
import java.util.Iterator;
import java.util.Map;

/**
 * 处理微信偶然出现的Beacon数据非推导数据的线程
 */
public class ProccessOutErrorWeChatBeacon {

    /**
     * Keys that expire during one pass are collected here and removed only after iteration ends,
     * because removing through the HashMap mid-iteration would make its iterator throw
     * ConcurrentModificationException. The list is static and is cleared at the start of every
     * pass.
     */
    static ArrayList expiredKeys = new ArrayList();

    /**
     * 微信是否在wait状态中
     */
    boolean waiting = false;
    /**
     * Created and started by the private constructor, so the worker runs from the first
     * getInstance call onward; putLastCheckIn wakes it through proccessOutErrorNotify.
     */
    private ProccessOutErrorWeChatThread thread = null;
    /** 是否仍然处理中 */
    boolean isProccess = true;
    /** 数据列表 */
    HashMap checkIns = new HashMap();
    private static ProccessOutErrorWeChatBeacon instance = null;

    /**
     * The first call builds the single instance, which also starts the worker thread.
     */
    public static ProccessOutErrorWeChatBeacon getInstance() {
        if (instance == null) {
            instance = new ProccessOutErrorWeChatBeacon();
        }
        return instance;
    }

    private ProccessOutErrorWeChatBeacon() {
        thread = new ProccessOutErrorWeChatThread(this);
        thread.start();
    }

    /**
     * 加入新数据
     */
    public void putLastCheckIn(Context context, boolean status, Beacon beacon, String BeaconKey) {
        // A key is stored only if it is absent, so a repeated report keeps its original timestamp
        // and the 12 second timeout counts from the first report. The array holds the Context,
        // status, Beacon and arrival time in ms; the worker reads indexes 0, 2 and 3.
        synchronized (checkIns) {
            if (checkIns.get(BeaconKey) == null) {
                Object[] objs = new Object[] { context, status, beacon, System.currentTimeMillis() };
                checkIns.put(BeaconKey, objs);
            }
        }
        // A notify is only needed when the worker is in the untimed wait; during the 7 second
        // timed wait the next pass sees the new entry anyway.
        if (waiting) {
            thread.proccessOutErrorNotify();
        }
    }

    /**
     * 根据Key删除数据
     */
    public boolean removeLastCheckIn(String BeaconKey) {
        // Returns true only when an entry existed and was removed, which cancels that key's
        // pending check-out before the worker's timeout reaches it.
        boolean flag = false;
        synchronized (checkIns) {
            if (checkIns.get(BeaconKey) != null) {
                checkIns.remove(BeaconKey);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 微信处理线程
     */
    public static class ProccessOutErrorWeChatThread extends Thread {

        /**
         * Gives the worker access to the shared checkIns map, the waiting flag and the isProccess
         * loop condition.
         */
        final ProccessOutErrorWeChatBeacon owner;

        public ProccessOutErrorWeChatThread(ProccessOutErrorWeChatBeacon beacon) {
            owner = beacon;
        }

        /**
         * 解除
         */
        public synchronized void proccessOutErrorNotify() {
            // Wakes a thread waiting on this thread's monitor, the same monitor both wait methods
            // use. Clearing waiting stops further puts from notifying until the worker enters the
            // untimed wait again.
            notify();
            LogUtil.v("ProccessNotRssiBeacon", "WeChat有CheckOut数据进入处理状态");
            owner.waiting = false;
        }

        /**
         * 等待
         */
        public synchronized void proccessOutErrorWait() {
            try {
                LogUtil.v("ProccessNotRssiBeacon", "WeChat没有CheckOut数据进入wait");
                owner.waiting = true;
                // The map is checked after waiting is set, so an entry put in the gap before the
                // flag was set is not left unprocessed until some later put.
                synchronized (owner.checkIns) {
                    if (owner.checkIns.size() > 0) {
                        owner.waiting = false;
                        return;
                    }
                }
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * 等待
         */
        public synchronized void proccessOutErrorWait(long millis) {
            try {
                LogUtil.v("ProccessNotRssiBeacon", "WeChat进入睡眠,睡眠时间:" + millis);
                // Does not set waiting, so puts made during this wait do not wake the worker; it
                // simply returns after millis.
                wait(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Each pass expires old entries and then waits, for as long as isProccess stays true.
            while (owner.isProccess) {
                try {
                    synchronized (owner.checkIns) {
                        Iterator localIterator = owner.checkIns.entrySet().iterator();
                        long curTime = System.currentTimeMillis();
                        ProccessOutErrorWeChatBeacon.expiredKeys.clear();
                        while (localIterator.hasNext()) {
                            Map.Entry dataEntry = (Map.Entry) localIterator.next();
                            Object[] beaconObjs = (Object[]) dataEntry.getValue();
                            // Example: an entry put at 1000 ms is checked at 8000 ms, and 7000 is
                            // below 12000, so it is kept. At the pass near 15000 ms the age is
                            // 14000 and the entry expires. With passes 7 seconds apart, a
                            // check-out fires roughly 12 to 19 seconds after the put.
                            if (curTime - ((Long) beaconObjs[3]).longValue() >= 12000L) {
                                Beacon localBeacon = (Beacon) beaconObjs[2];
                                if (InitGalronorBeacon.IS_DEBUG) {
                                    LogUtil.outputDebugLog("微信非推导数据(已超时):" + localBeacon.getUuid() + ",KEY=" + (String) dataEntry.getKey());
                                }
                                try {
                                    // The key is queued for removal only if both the database
                                    // removal and the callback finish without throwing; otherwise
                                    // the entry stays and the whole step is tried again on the
                                    // next pass.
                                    CheckedStateDatabases.getInstance((Context) beaconObjs[0]).removeBeaconChecked((String) dataEntry.getKey());
                                    BeaconManager.getInstance().beaconCheckOutCallBack(new BeaconInfo(localBeacon));
                                    ProccessOutErrorWeChatBeacon.expiredKeys.add((String) dataEntry.getKey());
                                } catch (Exception e) {
                                    java.io.StringWriter sw = new java.io.StringWriter();
                                    java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                                    e.printStackTrace(pw);
                                    pw.close();
                                    LogUtil.v("HttpRequestServer", sw.toString());
                                }
                            }
                        }
                        // Removal happens while the lock is still held, so no put or remove can
                        // interleave between the scan and the removal.
                        for (int i = 0; i < ProccessOutErrorWeChatBeacon.expiredKeys.size(); i++) {
                            owner.checkIns.remove(ProccessOutErrorWeChatBeacon.expiredKeys.get(i));
                        }
                    }
                    // Size is read outside the lock, so the untimed wait reads it again after setting
                    // waiting. A put that lands before waiting is set is seen there; later ones notify.
                    if (owner.checkIns.size() > 0) {
                        proccessOutErrorWait(7000L);
                    } else {
                        proccessOutErrorWait();
                    }
                } catch (Exception e) {
                    // Any exception from a pass is caught here so the loop keeps running.
                    if (InitGalronorBeacon.IS_DEBUG) {
                        java.io.StringWriter sw = new java.io.StringWriter();
                        java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                        e.printStackTrace(pw);
                        pw.close();
                    }
                }
            }
        }
    }
}
