/*
 * Edit screen filled in from the launching intent's extras. Confirm rejects an empty nickname with
 * a toast; otherwise it posts message 1100 holding {nickname, password} to the Handler kept in
 * MyApp and closes the screen.
 */
package com.quanoria;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

// 试玩账号修改昵称和密码, 结果以消息1100交给大厅
public class ModifyActivity extends Activity implements View.OnClickListener
{
	EditText nicknameText;
	EditText passwordText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify);
		nicknameText = findViewById(R.id.nickname);
		passwordText = findViewById(R.id.password);
		nicknameText.setText(getIntent().getStringExtra("nickname"));
		passwordText.setText(getIntent().getStringExtra(""));
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		String nickname = nicknameText.getText().toString();
		if(nickname.length() == 0)
		{
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			// Returning without finish keeps the screen open so a nickname can be entered.
			return;
		}
		((MyApp)getApplication()).getHandler().obtainMessage(1100, new String[] {nickname, passwordText.getText().toString()}).sendToTarget();
		// The posted message is handled later on the Handler's looper, while this screen is
		// already closing.
		finish();
	}
}
