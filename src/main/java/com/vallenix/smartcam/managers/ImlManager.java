/*
 * Contract for managers that need an application Context before use.
 */
package com.vallenix.smartcam.managers;

import android.content.Context;

/**
 * Manger 基类
 */
public interface ImlManager {
    public void init(Context ctx);
}
