package com.tencent.qq;

class CollapseAnimationRunnable implements Runnable {
    final QQBrowserActivity activity;

    CollapseAnimationRunnable(QQBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(("collapse").equals(this.activity.expandButton.getTag())) {
            this.activity.expandButton.setTag(null);
            this.activity.expandButton.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.browser_refresh));
        }

        this.activity.slideOutAnimation.setAnimationListener(this.activity);
        this.activity.slideView.startAnimation(this.activity.slideOutAnimation);
        return;
    }
}
