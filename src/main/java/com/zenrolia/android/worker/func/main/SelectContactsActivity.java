/*
 * Lets the worker pick a phone contact and stores that contact's number in one of two
 * application-wide slots, chosen by the "flag" extra from the caller. The done button opens the
 * system contact picker; onActivityResult reads the picked contact's id, queries its phone rows,
 * saves the number, then opens PersonalInformationActivity and closes this screen.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 
 * 选择联系人
 *
 */
public class SelectContactsActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_CONTACT = 1;
	@SuppressWarnings("unused")
	private String contactId;
	@SuppressWarnings("unused")
	private String contactName;
	/**
	 * 1 selects the first stored number and 2 the second; a missing extra gives 0, and any value
	 * other than 1 or 2 stores nothing.
	 */
	private int contactSlot;
	@SuppressWarnings("unused")
	private static final String TAG = "SelectContactsActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contacts);
		PushAgent.getInstance(this).onAppStart();
		aboutusCommand();
	}
	
	private void aboutusCommand() {
		contactSlot = getIntent().getIntExtra("flag", 0);
		findViewById(R.id.aboutus_back).setOnClickListener(this);//返回
		findViewById(R.id.done).setOnClickListener(this);//选择联系人
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutus_back:
			MobclickAgent.onEvent(this, "SelectContactsActivity1");
			finish();
			break;
		case R.id.done:
			MobclickAgent.onEvent(this, "SelectContactsActivity2");
			intentContacts();
			break;
		}
	}
	
	/**
	 * 进入联系人
	 */
	private void intentContacts() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/contact");
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A cancelled pick does nothing and leaves this screen open.
			if (resultCode == Activity.RESULT_OK) {

                ContentResolver contentResolver = getContentResolver();
                Uri contactData = data.getData();
                // A managed cursor is tied to the activity's lifecycle, so it is not closed here,
                // unlike the phone cursor below.
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();

                String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                LogUtil.e("TAG", "=====username======" + username);
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                LogUtil.e("TAG", "=====contactId======" + contactId);

                // Phone numbers sit in a separate table keyed by contact id, so a second query
                // fetches them.
                Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);

                try {
                // Each row overwrites the chosen slot, so with several numbers the last row wins;
                // a contact with no numbers leaves the slot as it was, and the screen still moves
                // on.
                while (phone.moveToNext()) {
                    String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    LogUtil.e("TAG", "=======i=======" + contactSlot);
                    if (contactSlot == 1) {
                        Baomu51Application.getInstance().setContactPhoneNum1(usernumber);
                    } else if (contactSlot == 2) {
                        Baomu51Application.getInstance().setContactPhoneNum2(usernumber);
                    }
                    LogUtil.e("TAG", "=====usernumber======" + usernumber);
                }
                } finally {
                    phone.close();
                }
                Intent intent = new Intent(this, PersonalInformationActivity.class);
                startActivity(intent);
                finish();

            }
		} catch (Exception e) {
			// Any exception during the lookup ends here and shows the same contacts-permission
			// toast.
			Toast.makeText(this, "联系人访问权限已被禁用", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SelectContactsActivity"); 
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelectContactsActivity");
		MobclickAgent.onPause(this);
	}
}
