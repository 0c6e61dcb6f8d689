/*
 * Value pair naming a Unity GameObject and method, used by the managers as a listener entry for
 * UnityPlayer.UnitySendMessage. Nulls become empty strings, so equals never meets a null field.
 */
package com.syrevan.sdk;

public class UnityCallback
{
    public final String gameObjectName;
    public final String methodName;
    public UnityCallback(String gameObjectName, String methodName)
    {
        this.gameObjectName = gameObjectName != null ? gameObjectName : "";
        this.methodName = methodName != null ? methodName : "";
    }
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof UnityCallback)
        {
            UnityCallback cb = (UnityCallback)obj;
            // Equality on both names lets List.contains and List.remove find a listener using a
            // freshly built instance.
            return cb.gameObjectName.equals(this.gameObjectName) &&  cb.methodName.equals(this.methodName);
        }
        return false;
    }
}
