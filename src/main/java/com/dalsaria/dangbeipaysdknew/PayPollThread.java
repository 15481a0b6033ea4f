/*
 * Polls the status of the activity's orderId about once a second on a background thread. It stops
 * when the activity sets pollingStopped, when the thread is interrupted, or when a result ends the
 * loop. Each round first checks the network and reports 1006 through handleFailure if it is down.
 */
package com.dalsaria.dangbeipaysdknew;

import android.os.Message;

import com.dalsaria.dangbeipaysdknew.utils.NetworkChecker;

import java.util.ArrayList;
import java.util.HashMap;

class PayPollThread extends Thread {

    final DalsaRiaPayActivity activity;

    PayPollThread(DalsaRiaPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (!activity.pollingStopped) {

            if (Thread.interrupted()) {
                break;
            }

            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!NetworkChecker.isNetworkAvailable(activity)) {
                activity.handleFailure(1006);
                break;
            }

            activity.alPolling = true;
            activity.pollResult = new ArrayList<>();
            // The query result replaces the empty list; a null or empty result ends polling
            // without reporting anything.
            activity.pollResult = activity.query(activity.orderId, 1);


            if (activity.pollResult == null) {
                break;
            } else if (activity.pollResult.size() == 0) {
                break;
            }
            //back 为 "null" 时按状态码处理，否则结束轮询
            if (((HashMap) activity.pollResult.get(0)).get("back").equals("null")) {

                // When back equals "null", status "2" reports 1001 and stops polling, and any
                // other status keeps polling.
                if (((HashMap) activity.pollResult.get(0)).get("").equals("2")) {

                    activity.handleFailure(1001);
                    break;

                } else if (((HashMap) activity.pollResult.get(0)).get("").equals("1")) {
                    Message message = new Message();
                    message.what = 1009;
                }
                //其余状态继续轮询

            } else if (!((HashMap) activity.pollResult.get(0)).get("back").equals("null")) {
                // Any other back value reports 1003 and stops polling.
                activity.handleFailure(1003);
                break;
            }

        }
    }

}
