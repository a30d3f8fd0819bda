/*
 * Loads one fuse implementation class by name, keeps the class and a single instance built from a
 * Context in static fields, and invokes its public methods by name through reflection. Until
 * initFuseManager succeeds, and on any lookup or invocation error, the message is logged and
 * callback returns null.
 */
package cn.evtelix.gamesdk;

import android.content.Context;

import cn.evtelix.gamesdk.base.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class FuseManager {

    static Class<?> clzFuseManager;
    static Object fuseManager;

    public static void call(String methodName, Class<?>[] params, Object[] args) {
        Method method = null;
        try {
            // getMethod matches parameter types exactly, so callers pass boxed types such as
            // Integer.class; a null params array means a no-argument method.
            method = clzFuseManager.getMethod(methodName, params);
            method.invoke(fuseManager, args);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    public static Object callback(String methodName, Class<?>[] params, Object[] args) {
        Method method;
        Object result = null;
        try {
            method = clzFuseManager.getMethod(methodName, params);
            result = method.invoke(fuseManager, args);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return result;
    }

    public static Object initFuseManager(Context context) {
        if (fuseManager != null) {
            return fuseManager;
        }
        Logger.d("load FuseManager start ...");
        try {
            clzFuseManager = Class.forName("cn.evtelix.gamesdk.fuse.FuseSdkImpl");
            Constructor<?> constructor = clzFuseManager.getDeclaredConstructor(Context.class);
            fuseManager = constructor.newInstance(context);
        } catch (Exception e) {
            Logger.d("e = " + e.getMessage());
        }
        return fuseManager;
    }

}
