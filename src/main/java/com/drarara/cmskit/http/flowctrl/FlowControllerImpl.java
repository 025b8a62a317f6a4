/*
 * Throttles byte transfers to a bytes-per-second limit by recording each admitted chunk in
 * allocMap under the millisecond it was admitted. alloc first removes entries older than two
 * seconds, once more than three seconds have passed since the last cleanup. It then asks tryAlloc,
 * which uses calSpeed to divide all recorded bytes plus the new chunk by the time since the oldest
 * entry. If that exceeds the limit, the caller sleeps 2 ms and asks again. A read-write lock
 * guards the map, while cleanLock and inCleaning keep cleanup to one thread at a time.
 */
package com.drarara.cmskit.http.flowctrl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 流量控制器
 */
public class FlowControllerImpl implements FlowController {
    /** 存放时间点和分配流量的Map */
    public LinkedHashMap<Long, List<Long>> allocMap = new LinkedHashMap<>();

    /** 分配流量的同步锁 */
    public ReadWriteLock allocLock = new ReentrantReadWriteLock();

    /** 设置的速度上限字节大小 (unit:byte) */
    public volatile long speedLimitBps;

    /** 上次更新脏数据的时间点 */
    public long lastUpdateTime;
    /**
     * Guards inCleaning and lastUpdateTime; a thread that finds a cleanup already running returns
     * at once instead of waiting for the write lock.
     */
    public Object cleanLock = new Object();
    /** 脏数据判定标准，2秒 */
    public static final long ALLOC_MAP_DIRTY_MILLIS = 2000L;
    /** 检查并清除脏数据的间隔时间，必须大于 ALLOC_MAP_DIRTY_MILLIS */
    public static final long ALLOC_MAP_CLEAN_INTERVAL = 3000L;
    /** 当前是否正在清除脏数据 */
    public volatile boolean inCleaning;
    /** 上次计算的速度 Byte/s */
    public volatile float lastCalBps;

    public FlowControllerImpl() {
        // Starting the clock here means the first cleanup cannot run until more than 3000 ms after
        // construction.
        this.lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * 一个byte[]数组下载完成后，同步整个类之前的下载的流量
     */
    @Override
    public void alloc(long byteCount) {
        // A limit of zero means no limiting: bytes are neither delayed nor recorded, and
        // lastCalBps keeps its old value.
        if (speedLimitBps == 0) {
            return;
        }

        // 清除脏数
        if (System.currentTimeMillis() - lastUpdateTime > ALLOC_MAP_CLEAN_INTERVAL) {
            cleanDirty();
        }

        boolean tryAlloc = tryAlloc(byteCount);
        // Blocks the caller until the projected rate fits. Example: limit 100 KB/s = 102400 B/s,
        // 51200 bytes recorded since 1000 ms ago, new chunk 8192 gives 59392 B/s, so the chunk is
        // admitted at once.
        while (!tryAlloc) {
            this.sleep(2);
            tryAlloc = this.tryAlloc(byteCount);
        }

    }

    private void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean tryAlloc(long byteCount) {
        // An error result of -1 is below any positive limit, so the chunk is admitted.
        long speed = calSpeed(byteCount);
        if (speed > speedLimitBps) {
            return false;
        } else {
            // Reads in the same millisecond share one list, so keys stay unique and in ascending
            // insertion order.
            Long key = System.currentTimeMillis();
            try {
                allocLock.writeLock().lock();
                if (allocMap.containsKey(key)) {
                    allocMap.get(key).add(byteCount);
                } else {
                    List<Long> values = new ArrayList<Long>();
                    values.add(byteCount);
                    allocMap.put(key, values);
                }
            } finally {
                allocLock.writeLock().unlock();
            }
            return true;
        }
    }

    /**
     * 返回在给定字节下的预计速度，如果错误返回 -1
     */
    private long calSpeed(long byteCount) {
        // startTime为0时表示是第一次计算，不应算入之前发布的流量
        long startTime = 0;
        long total = 0;
        try {
            allocLock.readLock().lock();

            Iterator<Long> it = allocMap.keySet().iterator();
            // The first key is the oldest timestamp because keys are inserted in time order.
            if (it.hasNext()) {
                startTime = it.next();
            }

            // With an empty map total stays 0, so the first chunk after startup or cleanup always
            // passes.
            if (startTime != 0) {
                long curTime = System.currentTimeMillis();
                long time = curTime - startTime;

                // 计算前面已经下载的流量
                Iterator<Long> dateIt = allocMap.keySet().iterator();
                while (dateIt.hasNext()) {
                    Long key = dateIt.next();
                    List<Long> list = allocMap.get(key);
                    Iterator<Long> listIt = list.iterator();
                    while (listIt.hasNext()) {
                        total += listIt.next();
                    }
                }
                // Excludes the pending chunk, so getCurrentKBps reports the rate of bytes already
                // admitted.
                lastCalBps = 1000.0F * total / time;
                // If the oldest entry is from the current millisecond, time is 0, and the float
                // division gives infinity. Math.round then returns Long.MAX_VALUE, so the chunk
                // waits and retries.
                total = Math.round(1000.0F * (total + byteCount) / time);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            total = -1;
        }

        allocLock.readLock().unlock();

        return total;
    }

    @Override
    public long getCurrentKBps() {
        // Rounds to bytes per second, then integer-divides: 1535.6 becomes 1536, which gives 1
        // KB/s.
        return Math.round(lastCalBps) / 1024;
    }

    @Override
    public long getLimitedKBps() {
        return speedLimitBps / 1024;
    }

    @Override
    public void setLimitedKBps(long limitedKBps) {
        // The limit is stored in bytes per second; passing 0 turns throttling off.
        this.speedLimitBps = limitedKBps * 1024;
    }

    private void cleanDirty() {
        synchronized (cleanLock) {
            if (inCleaning) {
                return;
            }
            // The test and the set share one monitor, so two threads cannot both start cleaning.
            inCleaning = true;
        }

        // The write lock excludes calSpeed readers and tryAlloc writers while entries are removed.
        allocLock.writeLock().lock();

        // 清除脏数据
        removeDirtyAllocEntries();

        allocLock.writeLock().unlock();

        synchronized (cleanLock) {
            inCleaning = false;
            // Resetting the time after the cleanup finishes delays the next cleanup by at least
            // another 3000 ms.
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * 清除累计记录中的脏数据
     */
    private void removeDirtyAllocEntries() {
        try {
            Iterator<Long> it = allocMap.keySet().iterator();
            List<Long> removeList = new ArrayList<Long>();

            long time = 0;
            long curtime = System.currentTimeMillis();

            while (it.hasNext()) {
                time = it.next();
                // Since keys ascend, the first entry that is 2000 ms old or younger ends the scan.
                if ((curtime - time) > ALLOC_MAP_DIRTY_MILLIS) {
                    removeList.add(time);
                } else {
                    // 如果不是脏数据，那么后面的key肯定也不是，所以直接break
                    break;
                }
            }

            // Removal happens after the scan because changing the map while iterating its keySet
            // would throw ConcurrentModificationException.
            Iterator<Long> rmIt = removeList.iterator();

            while (rmIt.hasNext()) {
                allocMap.remove(rmIt.next());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
