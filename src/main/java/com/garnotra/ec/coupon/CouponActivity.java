/*
 * The coupon box: the member's (or this device's) coupons from the server through CouponBoxHandler,
 * which falls back to the cached copy when the answer is empty or broken. A tapped coupon answers the
 * caller with its RETURN_URL.
 */
package com.garnotra.ec.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.R;
import app.api.ApiClient;
import app.api.ServerApi;
import app.api.model.ShopSettingsModel;
import app.data.Coupon;
import app.ui.base.BaseActivity;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;

import java.util.ArrayList;

public class CouponActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Kept index-aligned with the adapter's rows, because onItemClick looks up the tapped position
     * here. Both are appended together, and only in onSuccess.
     */
    private final ArrayList<Coupon> coupons = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.box_list_view);
        // Only the left title-bar button shows, and onViewClicked answers its click with a back
        // press.
        setupActionBar(findViewById(R.id.rlToplbarArea), getString(R.string.coupon_box_title), true, false, clickHandler);
        TextView empty = findViewById(R.id.txtBoxEmpty);
        empty.setText(R.string.coupon_box_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.lvBoxList);
        // The empty text shows whenever the adapter has no rows: during the request, after an
        // error, or when no coupons come back.
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // The progress stays up until one of the two callbacks hides it.
        AppUtils.getInstance().showProgress(this);
        ApiClient.getServerApi(getSession()).requestCouponBox(getSession().getAppStoreDomain(), new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AppUtils.getInstance().hideProgress();
                // The result is cast to CouponBoxResult. A null coupon list adds no rows, so the
                // empty text stays.
                ArrayList<Coupon> received = ((ShopSettingsModel.CouponBoxResult) result).getCoupons();
                if (received != null) {
                    coupons.addAll(received);
                    for (Coupon coupon : received) {
                        // Each row fills coupon_box_item with the coupon's name, benefit value and
                        // period, in that order.
                        adapter.add(getString(R.string.coupon_box_item, coupon.getCouponName(), coupon.getBenefitValue(), coupon.getPeriod()));
                    }
                }
            }

            @Override
            public void onError(CommonErrorCode error) {
                AppUtils.getInstance().hideProgress();
                // On error the list stays empty and the screen stays open; only a toast shows the
                // message.
                Toast.makeText(CouponActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onViewClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // position indexes coupons directly, which matches the row order built in onSuccess.
        data.putExtra("RETURN_URL", coupons.get(position).getUrl());
        setResult(RESULT_OK, data);
        finish();
    }
}
