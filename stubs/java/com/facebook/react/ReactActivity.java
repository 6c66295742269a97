/*
 * Stand-in for React Native's ReactActivity: react-android cannot be had here, and the app's
 * JavaScript is not part of this project. It is a plain Activity that shows the name of the main
 * component that the JavaScript would render.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ReactActivity extends Activity {

    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView componentView = new TextView(this);
        componentView.setText(getMainComponentName());
        setContentView(componentView);
    }
}
