/*
 * Collects credentials and starts the game activity with them. The name and password are prefilled
 * from the "uInfo" preferences file, where the last name is stored under "lastname" and each
 * password under its user name. A trial login derives both from the device id instead of the
 * fields.
 */
package com.quanoria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.prefs.PrefsStore;
import com.util.Hasher;

// 登录界面: 账号密码登录或用设备号试玩
public class LoginActivity extends Activity implements View.OnClickListener
{
	EditText nameText;
	EditText passwordText;
	CheckBox rememberBox;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		nameText = findViewById(R.id.name);
		passwordText = findViewById(R.id.password);
		rememberBox = findViewById(R.id.remember);
		PrefsStore prefs = new PrefsStore(this);
		String name = prefs.get("lastname", "uInfo");
		nameText.setText(name);
		// With nothing saved both lookups return "", so the fields start empty.
		passwordText.setText(prefs.get(name, "uInfo"));
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.trial).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		String name = nameText.getText().toString();
		String password = passwordText.getText().toString();
		Intent intent = new Intent(this, PhoneMajiongActivity.class);
		if(v.getId() == R.id.trial)
		{
			// 试玩账号: 由设备号的散列得出, 密码以'#'开头, 修改时去掉
			String device = Hasher.hash(((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			// The hash must be at least 20 characters long: 10 for the name after "g" and 10 for
			// the password after "#".
			name = "g" + device.substring(0, 10);
			password = "#" + device.substring(10, 20);
			// Passed as the char '1', not as a string or boolean.
			intent.putExtra("tryaccount", '1');
		}
		else if(name.length() == 0)
		{
			// Only the account name is required; an empty password is passed on as it is.
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
			return;
		}
		intent.putExtra("username", name);
		intent.putExtra("userpwd", password);
		// The checkbox state goes on under the key "rember"; nothing is saved here.
		intent.putExtra("rember", rememberBox.isChecked());
		startActivity(intent);
	}
}
