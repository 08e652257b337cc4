// Stand-in for the billing SDK's pay screen: it charges nothing and answers unpaid (result 1).
// Only a test's own call may set paid, to make it answer 0.
package com.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.util.Logger;

public class PayActivity extends Activity
{
	public static boolean paid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.log("pay price " + getIntent().getIntExtra("price", 0));
		setResult(RESULT_OK, new Intent().putExtra("result", paid ? 0 : 1));
		finish();
	}
}
