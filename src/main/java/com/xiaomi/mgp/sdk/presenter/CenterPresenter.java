/*
 * Builds the module list that an ICenterView shows, and handles its account-change and
 * module-click actions. loadModuleData reads the cached login channel. For visitors, for channels
 * accepted by isOverseaLoginType, or when the modify module is configured, it filters the
 * configured center plugins directly. Otherwise it queries bind data asynchronously and puts an
 * entry carrying the bind state in place of the bind module. Each path ends by passing the list to
 * mView.refresh when a view is attached.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.CenterModel;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.view.ICenterView;
import com.peldadex.sdk.analytics.Analytics;
import com.peldadex.sdk.bean.BeanFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CenterPresenter extends BasePresenter<ICenterView> implements ICenterPresenter {

	public CenterPresenter(ICenterView view) {
		super(view);
	}

	@Override
	public void changeAccount(Activity activity) {

		// Records a click event, then restarts the login flow using the SDK context rather than
		// the activity passed in.
		Analytics.track(BeanFactory.createClick("165.56.0.1.2531"));
        UserProxy.getInstance().loginUser(MiGameSdk.getInstance().getContext());
	}

	@Override
	public void openPluginsModule(Activity activity, CenterModel model) {

		for (final IUserListener userListener : MiGameSdk.getInstance().getLoginListeners()) {
			userListener.onCenterModuleClicked(activity, model);
		}
	}

    public void loadModuleData() {
		final int currentChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
		boolean isOversea = isOverseaLoginType(currentChannelId);
        boolean containsChangeAccount = MiGameSdk.getInstance().getPluginParams().getCenterPlugins().contains(Constants.CenterModuleCode.CENTER_MODULE_MODIFY);
		// Any one of these three conditions skips the network query, so the list then depends only
		// on the configuration and the channel.
		if(Constants.isVisitor(currentChannelId) || isOversea || containsChangeAccount) {
			//no bind data query, use configured plugins only
            List<CenterModel> models = loadModuleDataFromConfig(currentChannelId);

			if (mView != null) {
				mView.refresh(models);
			}

			return;
		}

        UserDataManager.getInstance().queryBindData(true, new BindDataQueryListener() {
            @Override
            public void onBindDataQuerySuccess(int statusCode, JSONObject responseData , String desc) {
                //check bindList
                String[] accountBindData = getAccountBindData(responseData);
                // True only when the reply holds a phone-channel entry; a missing or unparsable
                // bindlist also counts as unbound.
                boolean bindState = accountBindData != null;
                String phoneNum = "";

                if(bindState) {

					phoneNum = accountBindData[1];

					if (currentChannelId == Constants.USER_SIGN_IN_PHONE) {
						//keep the cached phone number in sync with the bound one
						String oldPhone = SharedPreferencesUtil.getInstance().getString("mobile");
						// The cache is overwritten only when both numbers are non-empty and
						// differ, so an empty cached value is never filled in here.
						if(!TextUtils.equals(phoneNum,oldPhone)&& !TextUtils.isEmpty(phoneNum)&&!TextUtils.isEmpty(oldPhone)) {
							SharedPreferencesUtil.getInstance().saveString("mobile", phoneNum);
						}
					}
                } else if(currentChannelId == Constants.USER_SIGN_IN_FASTER) {
                    //no bind data for this channel, use configured plugins
                    List<CenterModel> models = loadModuleDataFromConfig(currentChannelId);
                    if (mView != null) {
                        mView.refresh(models);
                    }
                    return;

                }

                List<CenterModel> models = createModelData(bindState, phoneNum, true);

                if (mView != null) {
                    mView.refresh(models);
                }
            }

            @Override
            public void onBindDataQueryFailed(int errCode, String desc) {
                // A failed query still refreshes the view, but the bind module is left out because
                // the success flag passed below is false.
                if (mView != null) {
                    mView.showToast(queryErrorTipText(MiGameSdk.getInstance().getContext(), errCode));
                }
                List<CenterModel> models = createModelData(false, "", false);
                if (mView != null) {
                    mView.refresh(models);
                }
            }
        });
	}

    /**
     * Keeps the configured plugin order. It drops the bind module when only one login type exists
     * or the user signed in by phone; for example, with a single login type every bind entry is
     * skipped and the others are kept.
     */
    private List<CenterModel> loadModuleDataFromConfig(int channelId) {
        List<CenterModel> list = new ArrayList<>();
        List<Integer>  pluginLists = MiGameSdk.getInstance().getPluginParams().getCenterPlugins();
        List<String> loginTypeList = MiGameSdk.getInstance().getLoginTypes();

        for (Integer pluginId : pluginLists) {
            if(pluginId == Constants.CenterModuleCode.CENTER_MODULE_BIND && (loginTypeList.size() == 1 || channelId == Constants.USER_SIGN_IN_PHONE)) {
                continue;
            } else if(pluginId == Constants.CenterModuleCode.CENTER_MODULE_MODIFY && channelId != Constants.USER_PLATFORM) {
            	//7002 is only shown for channel 13
				continue;
			}

            list.add(new CenterModel(pluginId));
        }
        return list;
	}

    /**
     * Non-bind plugins become plain entries by id; the bind plugin becomes an entry built from the
     * bind state and the number, or is left out when the query did not succeed.
     */
    private List<CenterModel> createModelData(boolean bindState, String phoneNum, boolean isQueryBindDataSuccess) {
        List<CenterModel> list = new ArrayList<>();
        List<Integer>  pluginLists = MiGameSdk.getInstance().getPluginParams().getCenterPlugins();

        for (Integer pluginId : pluginLists) {
            if(pluginId == Constants.CenterModuleCode.CENTER_MODULE_BIND) {
                //account plugin data need queried
                if(isQueryBindDataSuccess) {
                    list.add(new CenterModel(bindState, phoneNum));
                }
            } else  {
                list.add(new CenterModel(pluginId));
            }
        }
        return list;
	}

	/**
	 * Returns the channel id as a string and the mobile value of the first phone-channel entry, or
	 * null when none matches. A JSON error, such as a missing bindlist or an entry without
	 * channelId, is caught and also yields null.
	 */
	private String[] getAccountBindData(JSONObject responseData) {
		try {
			JSONArray bindList = responseData.getJSONArray("bindlist");
			for (int i = 0; i < bindList.length(); i++) {
				JSONObject obj = bindList.getJSONObject(i);
				int bindChannelId = obj.getInt("channelId");
				String phoneNum = obj.optString("mobile");

				//only the binding of channel 23 is used
                if(bindChannelId == Constants.USER_SIGN_IN_PHONE) {
                    return new String[] {bindChannelId + "", phoneNum};
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Code 2002 maps to one resource string, and 2008, 2009 and 2010 map to the token-expiry
     * string. Any other code, such as 500, gives the fixed prefix followed by 500.
     */
    public static String queryErrorTipText(Context context ,int errCode) {
		String msg = "获取关联账号信息失败:" + errCode;
        if (errCode == 2002) {
            msg = ResourceHelper.getString(context, "migame_has_bind_success");
        } else if (errCode == 2009 || errCode == 2008 || errCode == 2010) {
		  	msg = ResourceHelper.getString(context, "migame_refreshtoken_expire");
        } else {
			msg = "获取关联账号信息失败:" + errCode;
		}
		return msg;
    }

    /**
     * True for five login channels, which loadModuleData treats as needing no bind query.
     */
    private boolean isOverseaLoginType(int loginChannel) {
        return loginChannel == Constants.USER_GOOGLE || loginChannel == Constants.USER_FACEBOOK || loginChannel == Constants.USER_PLATFORM
                || loginChannel == Constants.USER_LINE || loginChannel == Constants.USER_SIGN_IN_CUSTOM;
    }
}
