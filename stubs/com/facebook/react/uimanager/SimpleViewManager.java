// Stand-in for React Native's SimpleViewManager: React Native is native code that can't run here.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
