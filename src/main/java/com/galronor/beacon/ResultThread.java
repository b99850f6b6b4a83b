/*
 * Processes raw scan records on its own thread. putCacheBeacon queues each record as device, RSSI
 * and bytes, and wakes the thread if it is waiting. Each pass parses the queue into beacons, keeps
 * those the scan manager monitors, and passes them on to it. Between passes the thread waits 1
 * second, or indefinitely when check-out processing is active, when scanning has stopped, or after
 * 125 empty passes in a row.
 */
package com.galronor.beacon;

import android.bluetooth.BluetoothDevice;

import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.util.LogUtil;

import java.util.ArrayList;

/**
 * 搜索结果处理线程
 */
public class ResultThread extends Thread {

    /** 处理线程线程是否wait状态 */
    protected boolean isProccessWait = false;
    /** 是否继续处理 */
    protected boolean isProccess = true;
    /** 是否结束无搜索动作任务 */
    protected int stopScanProcessNo = 0;
    /** 搜索为空的数量 */
    protected int scanNotBeaconNumber = 0;
    /** 停止搜索后为空的界限值 重启用 */
    protected final int scanNotBeaconReStart = 125;
    /** 停止搜索后为空的界限值 关闭用 */
    protected final int scanNotBeaconEnd = 120;
    /** 搜索到的内容 */
    private ArrayList detectedBeacons;
    /** 搜索的列表内容（已搜索到，未处理） */
    private ArrayList pendingScans;

    public ResultThread() {
        // detectedBeacons is reused on every pass and is only touched by this thread.
        detectedBeacons = new ArrayList();
        pendingScans = new ArrayList();
    }

    /**
     * 处理已搜索到的内容
     */
    private boolean processPendingScans() {
        // Returns true when no queued record matched a monitored beacon.
        boolean isEmpty = true;
        this.detectedBeacons.clear();
        synchronized (pendingScans) {
            // Holding the pendingScans lock blocks putCacheBeacon for the whole parse, so no
            // record can be added between the parse and the clear below.
            for (Object[] scans : (ArrayList<Object[]>) pendingScans) {
                byte[] bytes = (byte[]) scans[2];
                int rssi = ((Integer) scans[1]).intValue();
                BluetoothDevice device = (BluetoothDevice) scans[0];
                Beacon beacon = AltBeaconParser.getInstance().fromScanData(bytes, rssi, device);
                LogUtil.e("ResultThread", "搜索到Beacon,UUID=" + beacon.getUuid() + ",Major=" + beacon.getMajor() + ",Minor=" + beacon.getMinor() + ",RSSI=" + rssi);
                if (BeaconScanProccessManager.getInstance().isContainsMonitorBeacon(beacon)) {
                    try {
                        LogUtil.i("ResultThread", "符合过滤条件Beacon,UUID=" + beacon.getUuid() + ",Major=" + beacon.getMajor() + ",Minor=" + beacon.getMinor() + ",RSSI=" + rssi);
                        this.detectedBeacons.add(beacon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            pendingScans.clear();
        }
        LogUtil.v("ResultThread", "开始回调,长度为:" + this.detectedBeacons.size() + ",Size=" + pendingScans.size());
        if ((this.detectedBeacons != null) && (this.detectedBeacons.size() > 0)) {
            // The region has an empty UUID and major and minor of -1, so it places no limits. The
            // list passed is this thread's own, which is cleared at the start of the next pass.
            BeaconScanProccessManager.getInstance().didRangeBeaconsInRegion(this.detectedBeacons, new Region("", "", -1, -1, ""));
            isEmpty = false;
        } else
            isEmpty = true;
        return isEmpty;
    }

    /**
     * 依据状态获取判断时间
     */
    public long getProccessPeriod() {
        // 推导数据处理时
        if (BeaconScanProccessManager.getInstance().isCheckOut()) {
            // -1 makes proccessScanResultWait(long) wait with no timeout until the next scan
            // result arrives.
            return -1L;
        } else {
            // 未完成推导时
            return 1000L;
        }
    }

    /**
     * 给予通知
     */
    public synchronized void proccessScanResultNotify() {
        isProccessWait = false;
        // Resetting to 0 lets the next pass process results even if scanning had been reported as
        // stopped.
        this.stopScanProcessNo = 0;
        notify();
        LogUtil.v("ResultThread", "处理扫描结果进入notify");
    }

    /**
     * 等待
     */
    public synchronized void proccessScanResultWait() {
        try {
            LogUtil.v("ResultThread", "处理扫描结果进入wait");
            isProccessWait = true;
            wait();
            // After being woken the thread pauses one more second, so results that arrive in a
            // burst are handled in one pass.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 等待，-1表示一直等待到被通知
     */
    public synchronized void proccessScanResultWait(long millis) {
        try {
            LogUtil.v("ResultThread", "处理扫描结果进入wait,wait时间为:" + millis);
            // Calling the untimed method from here re-enters the same monitor, which Java allows.
            if (millis == -1)
                proccessScanResultWait();
            else
                wait(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缓存
     */
    public void putCacheBeacon(BluetoothDevice device, int rssi, byte[] bytes) {
        LogUtil.v("ResultThread", "搜索到新的Beacon消息");
        synchronized (pendingScans) {
            pendingScans.add(new Object[] { device, Integer.valueOf(rssi), bytes });
        }
        // Only a thread waiting through proccessScanResultWait is notified; a 1 second timed wait
        // picks the record up when it ends.
        if (isProccessWait)
            proccessScanResultNotify();
    }

    @Override
    public void run() {
        while (true) {
            if (!isProccess)
                proccessScanResultWait();
            LogUtil.v("ResultThread", "开始扫描处理:" + this.stopScanProcessNo);
            // Processing runs while the counter is 0 or 1, so exactly one more pass happens after
            // scanning is reported disabled.
            if (this.stopScanProcessNo <= 1) {
                boolean isEmpty = processPendingScans();
                LogUtil.v("ResultThread", "当前扫描处理结果是否为空:" + isEmpty + ",扫描为空次数:" + scanNotBeaconNumber + ",isCheckOut=" + BeaconScanProccessManager.getInstance().isCheckOut());
                // The empty-pass count only grows while the Bluetooth adapter is on; any non-empty
                // pass, or the adapter being off, resets it and clears
                // BeaconScanService.isReStart.
                if ((isEmpty) && (BeaconScanProccessManager.getInstance().getBluetoothAdapter().isEnabled()))
                    scanNotBeaconNumber++;
                else {
                    BeaconScanService.isReStart = false;
                    scanNotBeaconNumber = 0;
                }
            }
            // While scanning is disabled the counter goes 0 to 1 on the first pass and then stays
            // at 2; it returns to 0 once scanning is enabled.
            if (!BeaconScanService.scanningEnabled)
                if (this.stopScanProcessNo == 0)
                    this.stopScanProcessNo = 1;
                else
                    this.stopScanProcessNo = 2;
            else
                this.stopScanProcessNo = 0;
            // Example: with scanning on and no beacons seen, passes repeat about once a second
            // until scanNotBeaconNumber reaches 125. After that the thread waits until
            // putCacheBeacon notifies it.
            if ((this.stopScanProcessNo == 2) || (scanNotBeaconNumber >= scanNotBeaconReStart))
                proccessScanResultWait(-1L);
            else
                proccessScanResultWait(getProccessPeriod());
        }
    }
}
