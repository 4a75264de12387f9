/*
 * Base presenter that keeps the view it was created with in mView for subclasses to call.
 */
package com.xiaomi.mgp.sdk.presenter;

/**
 * A presenter holding its view.
 */
public class BasePresenter<V> {

    protected V mView;

    public BasePresenter(V view) {
        this.mView = view;
    }
}
