/*
 * A plain Button subclass that adds no behaviour of its own.
 */
package com.telrario.browser.view;

import android.content.Context;
import android.widget.Button;

public class UpdateDownloadButton extends Button {

	public UpdateDownloadButton(Context context) {
		super(context);
	}

}
