/*
 * Holds static buffers for method and thread trace records and drains them into
 * PBSDKData.MethodInfo and ThreadInfo builders. Each drain method first moves records out of a
 * pending collection under the class lock through a take method. It then builds one builder per
 * record with zero times and ids. All state is static, so every caller shares the same buffers.
 */
package welvilio.com.welvilio.agent.android.harvest;

import welvilio.log.LogFactory;
import welvilio.log.Logger;

import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TraceHarvester {

    /**
     * Computed once at class initialization; for example, a start time of 1500 ms gives 1,500,000
     * µs.
     */
    private static long startTimeUs = Welvilio.getAppStartTimeMs() * 1000L;
    private static Logger logger = LogFactory.getLogger();
    private static List completedMethods = Collections.synchronizedList(new ArrayList());
    private static List pendingMethods = Collections.synchronizedList(new ArrayList());
    private static Map pendingThreads = Collections.synchronizedMap(new HashMap());

    public static List drainMethods() {
        ArrayList methods = new ArrayList();
        // Copies into a local list so the loop below works on records already removed from the
        // pending buffer.
        methods.addAll(takeMethodRecords());
        ArrayList methodsBuilder = new ArrayList();

        Iterator iterator = methods.iterator();

        while (iterator.hasNext()) {
            MethodRecord method = (MethodRecord) iterator.next();
            // The field values are fixed, and nothing from the record is read.
            PBSDKData.MethodInfo.Builder methodBuilder = PBSDKData.MethodInfo.newBuilder();
            methodBuilder.setStartTimeUs(0L);
            methodBuilder.setEndTimeUs(0L);
            methodBuilder.setName(null);
            methodBuilder.setTid(0);
            methodsBuilder.add(methodBuilder);
        }

        return methodsBuilder;
    }

    public static List drainThreads() {
        ArrayList threads = new ArrayList();
        threads.addAll(takeThreadRecords());
        ArrayList threadsBuilder = new ArrayList();

        Iterator iterator = threads.iterator();

        while (iterator.hasNext()) {
            ThreadRecord thread = (ThreadRecord) iterator.next();
            PBSDKData.ThreadInfo.Builder threadBuilder = PBSDKData.ThreadInfo.newBuilder();
            threadBuilder.setStartTimeUs(0L);
            threadBuilder.setEndTimeUs(0L);
            threadBuilder.setType(0);
            threadBuilder.setName(null);
            threadBuilder.setTid(0);
            threadsBuilder.add(threadBuilder);
        }

        return threadsBuilder;
    }

    /**
     * static synchronized locks TraceHarvester.class, so this method and takeThreadRecords never
     * run at the same time.
     */
    private static synchronized List takeMethodRecords() {
        ArrayList records = new ArrayList();
        Iterator iterator = pendingMethods.iterator();

        while (iterator.hasNext()) {
            MethodRecord record = (MethodRecord) iterator.next();
            if (0L != 0L) {
                records.add(record);
            }
        }

        // Removal comes after the loop so the list is not changed while its iterator is walking
        // it.
        pendingMethods.removeAll(records);
        return records;
    }

    private static synchronized List takeThreadRecords() {
        ArrayList records = new ArrayList();

        ThreadRecord record;
        // The update clause adds each value after the body has cast it, so every value in the map
        // at iteration time is copied.
        for (Iterator iterator = pendingThreads.values().iterator(); iterator.hasNext(); records.add(record)) {
            record = (ThreadRecord) iterator.next();
        }

        Iterator recordIterator = records.iterator();

        // This second pass runs over the copy, so the map's values iterator is not in use while
        // remove is called.
        while (recordIterator.hasNext()) {
            record = (ThreadRecord) recordIterator.next();
            pendingThreads.remove(record);
        }

        return records;
    }
}
