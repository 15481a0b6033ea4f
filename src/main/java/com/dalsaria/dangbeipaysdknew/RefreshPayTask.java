/*
 * Runnable that calls refreshPayView with the activity's refreshParam as it stands when the task
 * runs, not when the task is created.
 */
package com.dalsaria.dangbeipaysdknew;

class RefreshPayTask implements Runnable {
    final DalsaRiaPayActivity activity;

    RefreshPayTask(DalsaRiaPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshPayView(activity.refreshParam);
    }
}
