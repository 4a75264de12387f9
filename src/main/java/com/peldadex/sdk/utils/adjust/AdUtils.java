/*
 * Calls helper classes only through reflection, so this code needs no compile-time link to
 * AdJustManager or BuglyUtil. init calls AdJustManager's no-argument init. event and addSession
 * get the AdJustManager singleton through getInstance and invoke a one-argument method on it:
 * event passes a PayParams, and addSession passes the current MiToken user id. buglyInit does the
 * same with BuglyUtil and the application Context. Any lookup or invocation failure, including a
 * missing class, is caught and only printed, so callers never receive an exception.
 */
package com.peldadex.sdk.utils.adjust;

import android.content.Context;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexSDK;
import com.xiaomi.mgp.sdk.plugins.login.MiToken;

import java.lang.reflect.Method;

public class AdUtils {



    public static void init(){
        try {
            Class clazz = Class.forName("com.peldadex.sdk.adjust.AdJustManager");
            Method methodInit = clazz.getMethod("init");
            // The Class object is passed as the receiver, which Method.invoke ignores for a static
            // method; if init were an instance method, the call would throw and be caught below.
            methodInit.invoke(clazz);
        }catch (Exception e) {

            e.printStackTrace();
        }
    }


    public static void event(PayParams params){
        Object[] objects = {params};
        Class[] clazzes = {PayParams.class};
        try {
            Class clazz = Class.forName("com.peldadex.sdk.adjust.AdJustManager");
            Method getInstanceMethod = clazz.getMethod("getInstance");
            Object adjustObject = getInstanceMethod.invoke(clazz);

            // getMethod finds only public methods whose parameter types exactly match clazzes, so
            // the target must declare event(PayParams).
            Method adjustMethod = clazz.getMethod("event",clazzes);
            adjustMethod.setAccessible(true);
            adjustMethod.invoke(adjustObject,objects);

        }catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void addSession(){

        MiToken xmToken = MiToken.getInstance();
        if (xmToken == null){
            return;
        }
        // Appending "" turns the id, whatever its type, into a String that matches the
        // String.class signature looked up below.
        String userId = xmToken.getUserId()+"";
        Object[] objects = { userId};
        Class[] clazzes = {String.class};

        try {
            Class clazz = Class.forName("com.peldadex.sdk.adjust.AdJustManager");
            Method getInstanceMethod = clazz.getMethod("getInstance");
            Object adjustObject = getInstanceMethod.invoke(clazz);

            Method adjustMethod = clazz.getMethod("addSessionCallbackParameter",clazzes);
            adjustMethod.setAccessible(true);
            adjustMethod.invoke(adjustObject,objects);
        }catch (Exception e) {
            e.printStackTrace();
        }





    }


    public static void buglyInit(){

        // The application is wrapped as a Context because the lookup below matches init(Context)
        // exactly.
        Object[] objects = {PeldaDexSDK.getInstance().getApplication()};
        Class[] clazzes = {Context.class};
        try {
            Class clazz = Class.forName("com.peldadex.sdk.adjust.BuglyUtil");
            Method getInstanceMethod = clazz.getMethod("getInstance");
            Object buglyObject = getInstanceMethod.invoke(clazz);

            Method initMethod = clazz.getMethod("init",clazzes);
            initMethod.setAccessible(true);
            initMethod.invoke(buglyObject,objects);

        }catch (Exception e) {
            e.printStackTrace();
        }





    }
}
