package com.tencent.qq;

class CollapseAnimationRunnable implements Runnable {
    final QQBrowserActivity activity;

    CollapseAnimationRunnable(QQBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(("collapse").equals(this.activity.arrowView.getTag())) {
            this.activity.arrowView.setTag(null);
            this.activity.arrowView.setImageDrawable(this.activity.getResources().getDrawable(2130837552));
        }

        this.activity.collapseAnimation.setAnimationListener(this.activity);
        this.activity.contentView.startAnimation(this.activity.collapseAnimation);
        return;
    }
}
