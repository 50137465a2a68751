// Stand-in for React Native's ReactActivityDelegate: tells the app's ReactHost which activity is
// current and brings it the activity's results.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  protected ReactHost getReactHost() {
    return ((ReactApplication) activity.getApplication()).getReactHost();
  }

  public void onResume() {
    getReactHost().onHostResume(activity);
  }

  public void onDestroy() {
    getReactHost().onHostDestroy(activity);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    getReactHost().onActivityResult(activity, requestCode, resultCode, data);
  }
}
