package app.core.lib.ui;

import android.os.Bundle;

/**
 * A screen's presenter: initialize runs once with the screen's extras, bindView fills the view.
 */
public interface BasePresenter<T> {
    void initialize(Bundle extras);

    void bindView();
}
