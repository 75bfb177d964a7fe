package com.tencent.qq;

import com.tencent.gqq2010.core.IQQService;
import com.tencent.gqq2010.core.im.BuddyRecord;

class QQServiceStub extends IQQService.Stub {
    final QQService_2 service;

    QQServiceStub(QQService_2 service) {
        this.service = service;
    }

    @Override
    public boolean isRunning() {
        return this.service.running;
    }

    @Override
    public boolean isBuddy(String uinText) {
        boolean found = false;
        long uin;
        try {
            uin = Long.valueOf(uinText).longValue();
        }
        catch(NumberFormatException e) {
            return found;
        }

        int index = 0;
        while(true) {
            if(index >= this.service.buddyList.size()) {
                return found;
            }
            else if(((BuddyRecord)this.service.buddyList.elementAt(index)).getUin() == uin) {
                found = true;
                break;
            }
            else {
                ++index;
            }
        }

        return found;
    }

    @Override
    public boolean isRecentContact(String uinText) {
        boolean found = false;
        long uin;
        try {
            uin = Long.valueOf(uinText).longValue();
        }
        catch(NumberFormatException e) {
            return found;
        }

        int index = 0;
        while(true) {
            if(index >= this.service.recentList.size()) {
                return found;
            }
            else if(((BuddyRecord)this.service.recentList.elementAt(index)).getUin() == uin) {
                found = true;
                break;
            }
            else {
                ++index;
            }
        }

        return found;
    }

    // Four entries per buddy: uin, nickname, alert name, offline info.
    @Override
    public String[] getBuddyInfos() {
        String[] infos;
        if(this.service.buddyList.size() == 0) {
            infos = null;
        }
        else {
            infos = new String[this.service.buddyList.size() * 4];
            int index = 0;
            while(index < this.service.buddyList.size()) {
                infos[index * 4] = String.valueOf(((BuddyRecord)this.service.buddyList.elementAt(index)).getUin());
                infos[index * 4 + 1] = ((BuddyRecord)this.service.buddyList.elementAt(index)).getNickname();
                infos[index * 4 + 2] = ((BuddyRecord)this.service.buddyList.elementAt(index)).getAlertName();
                infos[index * 4 + 3] = ((BuddyRecord)this.service.buddyList.elementAt(index)).getOffInfo();
                ++index;
            }
        }

        return infos;
    }

    @Override
    public boolean isBuddyOnline(String uinText) {
        boolean found = false;
        long uin;
        try {
            uin = Long.valueOf(uinText).longValue();
        }
        catch(NumberFormatException e) {
            return found;
        }

        int index = 0;
        while(true) {
            if(index >= this.service.buddyList.size()) {
                return found;
            }
            else if((((BuddyRecord)this.service.buddyList.elementAt(index)).getUin() == uin) && (((BuddyRecord)this.service.buddyList.elementAt(index)).getOnlineStatus() == 10)) {
                found = true;
                break;
            }
            else {
                ++index;
            }
        }

        return found;
    }
}
