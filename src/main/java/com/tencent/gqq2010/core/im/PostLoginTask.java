/*
 * Runnable that, when run, pauses group-info synchronization through the shared group info
 * controller.
 */
package com.tencent.gqq2010.core.im;

/**
 * 登录成功后刷新群信息
 */
class PostLoginTask implements Runnable {

    final QQ app;

    PostLoginTask(QQ app)
    {
        this.app = app;
    }

    @Override
    public void run()
    {
        QQ.groupInfoController.pauseGroupSync();
    }
}
