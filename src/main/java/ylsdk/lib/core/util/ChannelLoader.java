/*
 * Reflection helper for channel plugins. loadClass resolves a class by name, returning null with a
 * log line when it is absent. invokeMethod looks up a public one-argument method, builds a new
 * instance through the public no-arg constructor and calls the method with the single argument.
 */
package ylsdk.lib.core.util;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Loads a channel class by name and calls one of its methods on a fresh instance. Every call
 * creates a new instance, so no channel state is shared between calls.
 */
public class ChannelLoader {

    public Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e("mySdk", "channel class not found: " + className);
            // A missing class is logged and returns null, so callers must check before passing the
            // result to invokeMethod.
            return null;
        }
    }

    /**
     * Calls the public one-argument method on a new instance made by the no-arg constructor. An
     * exception thrown by the method itself is passed on to the caller.
     */
    public Object invokeMethod(Class channelClass, String methodName, Class paramType, Object arg) {
        Method method;
        Object channel;
        try {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // type matches paramType exactly.
            method = channelClass.getMethod(methodName, paramType);
            // A new instance is made on every call, so state set in one call is not seen by the
            // next.
            channel = channelClass.getConstructor().newInstance();
        } catch (Exception e) {
            Log.e("mySdk", "cannot call " + methodName + " on " + channelClass, e);
            // Lookup or construction failures return null, which a caller cannot tell apart from a
            // method that itself returned null.
            return null;
        }
        try {
            return method.invoke(channel, arg);
        } catch (InvocationTargetException e) {
            // The wrapper is unwrapped so the caller sees the method's own exception rather than
            // InvocationTargetException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            // A checked exception cannot be rethrown from this signature, so it travels as the
            // cause of a RuntimeException.
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
