/*
 * Handles the server's answer to a push coupon request. Success records the push benefit as
 * received; a first error schedules one retry of the same key after 1000 ms, and later errors are
 * dropped.
 */
package app.session;

import android.os.Handler;

import app.api.ServerApi;

import com.garnotra.ec.common.CommonErrorCode;

class PushCouponCallback implements ServerApi.ResultCallback {
	String couponCode;
	SessionManager sessionManager ;

	PushCouponCallback(SessionManager sessionManager, String couponCode) {
		this.sessionManager = sessionManager;
		this.couponCode = couponCode;
	}

	@Override
	public void onSuccess(Object response) {
		sessionManager.setPushBenefitReceived(true);
	}

    // Retries the coupon request once after a short delay
    class RetryTask implements Runnable {
        PushCouponCallback callback;

        RetryTask(PushCouponCallback callback) {
            this.callback = callback;
        }
        @Override
        public void run() {
            sessionManager.requestPushCoupon(couponCode);

            sessionManager.pushRetried = true;
        }
    }

	@Override
	public void onError(CommonErrorCode code) {
		// The retry limit lives in the shared SessionManager.pushRetried, so it spans every push
		// coupon callback rather than a single request.
		if(!sessionManager.pushRetried) {
            Handler handler = new Handler();
            handler.postDelayed(new RetryTask(this), 1000);
		}
	}
}
