package com.tencent.qq;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.db.SQLiteManager;

class RestoreThread extends Thread {
    final RestoreManager manager;

    RestoreThread(RestoreManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            this.manager.clearRestoreData();
            Bundle data = UICore.getQQ().getBuddyNumbers();
            int[] unreadNums = data.getIntArray("nums");
            long[] uins = data.getLongArray("uins");
            SQLiteDatabase database = SQLiteManager.getDefaultDatabase();
            int index = 0;
            while((index < unreadNums.length) && (index < uins.length)) {
                RestoreRecord record = new RestoreRecord(this.manager);
                UICore.getQQ();
                record.selfUin = QQ.getUin();
                record.senderUin = uins[index];
                record.unreadNum = unreadNums[index];
                record.insertRow(database);
                ++index;
            }

            return;
        }
        catch(Exception e) {
            return;
        }
    }
}
