package com.peldelix;

import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.facebook.react.ReactActivity;
import com.telrario.browser.SDKAgent;
import com.peldelix.sdk.TongJiAgent;

public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "peldelix";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // JPush and the analytics and ad agents all take this activity as context, so they start only
    // after the base ReactActivity has set itself up.
    super.onCreate(savedInstanceState);
    JPushInterface.init(this);
    TongJiAgent.init(MainActivity.this); //友盟初始化
    SDKAgent.init(MainActivity.this); // 广告请求初始化
  }

  @Override
  protected void onPause() {
    super.onPause();
    JPushInterface.onPause(this);
    // Ends the "启动页" page timing that activityEnter opens on resume, so every resume is matched by
    // one pause.
    TongJiAgent.activityExit(MainActivity.this); //友盟onPause事件
  }
  @Override
  protected void onResume() {
    super.onResume();
    JPushInterface.onResume(this);
    TongJiAgent.activityEnter(MainActivity.this); //友盟onResume事件
  }
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }
}
