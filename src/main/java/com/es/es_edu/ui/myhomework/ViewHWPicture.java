package com.es.es_edu.ui.myhomework;

import android.os.Bundle;

/**
 * A local picture (extra localImgList, a file path) shown by DisplayHwImgActivity, which shows
 * the picture given as imgURL.
 */
public class ViewHWPicture extends DisplayHwImgActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("imgURL", getIntent().getStringExtra("localImgList"));
		super.onCreate(savedInstanceState);
	}
}
