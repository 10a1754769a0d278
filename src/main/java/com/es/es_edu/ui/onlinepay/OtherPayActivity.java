/*
 * Shows only the activity_other_pay layout and has no logic of its own.
 */
package com.es.es_edu.ui.onlinepay;

import android.app.Activity;
import android.os.Bundle;

import com.es.es_edu.ui.R;

public class OtherPayActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_pay);
		
	}
	
	
}
