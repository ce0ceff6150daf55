package app.base;

import com.garnotra.ec.utils.ClickListener;

/**
 * A screen's view: takes its presenter and the click listener the presenter hands it.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);

    void setOnSingleClickListener(ClickListener clickListener);
}
