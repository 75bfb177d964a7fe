/*
 * Holds two int counts, a Random, a SemQueue and two Runnable objects, each constructed with this
 * manager.
 */
package com.tencent.httpeng;

import java.util.Random;

//	下载管理器
public class HttpDownLoadManager {
    int activeCount = 0;
    int pendingCount = 0;
    Random random = new Random();
    SemQueue queue = new SemQueue();
    
    private Runnable task = new DataProducer(this);
    private Runnable workerTask = new DataConsumer(this);
    
}
