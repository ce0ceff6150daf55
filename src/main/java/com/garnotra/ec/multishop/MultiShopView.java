/*
 * Lists the session's shops by name and sends taps back to the presenter by row position. The
 * presenter passes a ShopInfo list to setMultiShopListView, which keeps only each shop's name. A
 * tap calls selectShop with that row's index, and a failed choice comes back through
 * onShopSelectFailed as a short toast. setPresenter must run before setMultiShopListView, because
 * shopList is assigned there.
 */
package com.garnotra.ec.multishop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.R;

import com.garnotra.ec.multishop.model.ShopInfo;
import com.garnotra.ec.utils.ClickListener;

import java.util.ArrayList;

/**
 * The shop list of the multi-shop screen. setPresenter inflates the list under the title bar, whose
 * left button goes to the listener set first through setOnSingleClickListener; a tapped shop is
 * chosen through the presenter.
 */
public class MultiShopView extends RelativeLayout implements MultiShopViewContract {
    private MultiShopContract presenter;
    private ClickListener clickListener;
    /**
     * Null until setPresenter assigns it.
     */
    private ListView shopList;

    public MultiShopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSingleClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setPresenter(MultiShopContract presenter) {
        this.presenter = presenter;
        // Because this view is passed as the root, inflate attaches the layout to it and returns
        // this view, so v and the lookups below refer to this view.
        View v = inflate(getContext(), R.layout.box_list_view, this);
        ((MultiShopActivity) getContext()).setupActionBar(v, getContext().getString(R.string.multishop_title), true, false, clickListener);
        shopList = v.findViewById(R.id.lvBoxList);
        shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index matches the index in the list given to setMultiShopListView,
                // because names are built in the same order. Tapping the third shop calls
                // selectShop(2).
                MultiShopView.this.presenter.selectShop(position);
            }
        });
    }

    @Override
    public void setMultiShopListView(ArrayList<ShopInfo> shops) {
        ArrayList<String> names = new ArrayList<>();
        // A null list leaves names empty, so the list shows no rows instead of failing.
        if (shops != null) {
            for (ShopInfo shop : shops) {
                names.add(shop.getShopName());
            }
        }
        shopList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onShopSelectFailed() {
        Toast.makeText(getContext(), R.string.multishop_select_failed, Toast.LENGTH_SHORT).show();
    }
}
