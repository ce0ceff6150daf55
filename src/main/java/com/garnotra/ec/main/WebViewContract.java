package com.garnotra.ec.main;

import com.garnotra.ec.utils.ClickListener;

/**
 * What the presenter asks of the main screen's view (Cafe24WebViewView).
 */
public interface WebViewContract {

    void setPresenter(MainContract presenter);

    void setOnSingleClickListener(ClickListener singleClickListener);
}
