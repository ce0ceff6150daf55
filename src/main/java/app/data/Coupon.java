/*
 * Holds one coupon box entry for CouponBoxResult; each value is set once in the constructor and
 * never changed.
 */
package app.data;

/**
 * One coupon of the coupon box.
 */
public class Coupon {
    private String couponNo;
    private String couponName;
    private String benefitValue;
    private String period;
    private String url;

    /**
     * Arguments go in the order number, name, benefit, period, URL.
     */
    public Coupon(String couponNo, String couponName, String benefitValue, String period, String url) {
        this.couponNo = couponNo;
        this.couponName = couponName;
        this.benefitValue = benefitValue;
        this.period = period;
        this.url = url;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getBenefitValue() {
        return benefitValue;
    }

    public String getPeriod() {
        return period;
    }

    public String getUrl() {
        return url;
    }
}
