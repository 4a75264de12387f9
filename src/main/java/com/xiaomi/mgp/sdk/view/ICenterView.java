/*
 * Implemented by the user centre screen; the presenter pushes rows to show and toast texts through
 * it.
 */
package com.xiaomi.mgp.sdk.view;

import com.xiaomi.mgp.sdk.model.CenterModel;

import java.util.List;

/**
 * What CenterPresenter may ask of the user centre screen.
 */
public interface ICenterView {
    void refresh(List<CenterModel> models);

    void showToast(String message);
}
