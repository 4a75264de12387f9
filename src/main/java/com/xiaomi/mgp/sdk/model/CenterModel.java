/*
 * Immutable entry of the user centre, holding the module id it was built for and the module it
 * resolves to, plus the bind state and phone number used by the bind-state form. The resolved
 * module is fixed at construction from the saved channel id: a visitor channel keeps the bind
 * module, and any other channel maps to the link module. A model made before the saved channel
 * changes therefore keeps its old choice.
 */
package com.xiaomi.mgp.sdk.model;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.io.Serializable;

/**
 * One module of the user centre. The account module (7001) acts as phone binding (current module
 * 7004, which is no row of its own) when the account is not a visitor; otherwise it links the
 * account. The bind-state form is the account module built from the bind query.
 */
public class CenterModel implements Serializable {
    private final int modelId;
    private final int currentModuleId;
    private final boolean isBind;
    private final String phoneNum;

    /**
     * A plain module entry that is not bound and has an empty phone number.
     */
    public CenterModel(int moduleId) {
        this(moduleId, false, "");
    }

    /**
     * Always built on the bind module, so its current module also follows the saved channel.
     */
    public CenterModel(boolean isBind, String phoneNum) {
        this(Constants.CenterModuleCode.CENTER_MODULE_BIND, isBind, phoneNum);
    }

    private CenterModel(int moduleId, boolean isBind, String phoneNum) {
        this.modelId = moduleId;
        this.currentModuleId = currentModule(moduleId);
        this.isBind = isBind;
        // Null becomes "", so getPhoneNum never returns null.
        this.phoneNum = phoneNum == null ? "" : phoneNum;
    }

    private static int currentModule(int moduleId) {
        if (moduleId != Constants.CenterModuleCode.CENTER_MODULE_BIND) {
            return moduleId;
        }
        // A missing channel id reads as -1 and is passed to Constants.isVisitor unchanged.
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        return Constants.isVisitor(channelId) ? Constants.CenterModuleCode.CENTER_MODULE_BIND : Constants.CenterModuleCode.CENTER_MODULE_LINK;
    }

    public int getModelId() {
        return modelId;
    }

    public int getCurrentModuleId() {
        return currentModuleId;
    }

    public boolean isBind() {
        return isBind;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
