/*
 * Handles the server's answer to an install coupon request. Success records the install benefit as
 * received and then moves on to the push coupon check; a first error schedules one retry of the
 * same coupon key, and any later error moves straight on to the push coupon check.
 */
package app.session;

import android.os.Handler;

import app.api.ServerApi;

import com.garnotra.ec.common.CommonErrorCode;

class InstallCouponCallback implements ServerApi.ResultCallback {
	final String couponCode;
	final SessionManager sessionManager ;

	InstallCouponCallback(SessionManager sessionManager, String couponCode) {
		this.sessionManager = sessionManager;
		this.couponCode = couponCode;
	}

	@Override
	public void onSuccess(Object response) {
        sessionManager.setInstallBenefitReceived(true);
        sessionManager.requestPushCouponIfAccepted();
	}

    // Retries the coupon request once after a short delay
    class RetryTask implements Runnable {
        InstallCouponCallback callback;

        RetryTask(InstallCouponCallback callback) {
            this.callback = callback;
        }
        @Override
        public void run() {
           	sessionManager.requestInstallCoupon(couponCode);

            sessionManager.installRetried = true;
        }
    }

	@Override
	public void onError(CommonErrorCode code) {
	   
		if(!sessionManager.installRetried) {
			// new Handler() binds to the Looper of the thread running onError, so this callback
			// must arrive on a thread that has one; the retry then runs there after 1000 ms.
			Handler handler = new Handler();
            handler.postDelayed(new RetryTask(this), 1000);
		}else {
			sessionManager.requestPushCouponIfAccepted();
		}
	}
}
