/*
 * Runs an attendance screen with up to four sign buttons: two for sign-in and two for sign-out.
 * Each button is tagged with its sign type, so one shared listener can route all clicks. On
 * creation the screen fetches the current sign status in the background and starts location
 * updates, and ReceiveLocation stores each fix and shows its address. A click copies the latest
 * location into Ext.TOKEN and saves a record of the tagged type. On a result, the matching flag
 * and time in signInfo are set and the buttons are redrawn through setSignState.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.DataPortal;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.SignInfo;
import com.ixrefen.domain.SignType;
import com.ixrefen.domainbase.EmptyEntity;

public class Attendance extends Form {
	/**
	 * These values are stored as button tags and sent as the sign type; save treats any value
	 * other than IN, IN1 and OUT as OUT1.
	 */
	private static final int SIGN_TYPE_OUT = 0;
	private static final int SIGN_TYPE_IN = 1;
	private static final int SIGN_TYPE_OUT1 = 2;
	private static final int SIGN_TYPE_IN1 = 3;
	private Button signOut;
	private Button signIn;
	private Button signOut1;
	private Button signIn1;
	/**
	 * Stays null until getData's fetch returns at least one entity, and signClick refuses to save
	 * while it is null.
	 */
	private SignInfo signInfo;
	/**
	 * Kept in a field so the async after callback in save reads the type of the most recent click.
	 */
	private int signType;
	private BDLocation currentLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance);
		signIn = (Button) Ext.setOnClick(this, R.id.attendance_btnSignIn,
				signClick);
		signIn.setTag(SIGN_TYPE_IN);

		signOut = (Button) Ext.setOnClick(this, R.id.attendance_btnSignOut,
				signClick);
		signOut.setTag(SIGN_TYPE_OUT);

		signIn1 = (Button) Ext.setOnClick(this, R.id.attendance_btnSignIn1,
				signClick);
		signIn1.setTag(SIGN_TYPE_IN1);

		signOut1 = (Button) Ext.setOnClick(this, R.id.attendance_btnSignOut1,
				signClick);
		signOut1.setTag(SIGN_TYPE_OUT1);
		// The status fetch and location updates arrive independently, so a sign click can happen
		// before any location has been received.
		getData();
		createLocationClient();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void ReceiveLocation(BDLocation loc) {
		// Null fixes are ignored, so currentLocation keeps the last non-null location.
		if (Ext.isNotNull(loc)) {
			currentLocation = loc;
			TextView adressName = (TextView) findViewById(R.id.attendance_adressName);
			adressName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMap(v);
				}
			});
			// A null or empty address is replaced by a message saying the address could not be
			// obtained, possibly because of network problems.
			adressName
					.setText(Ext.isNotNullOrEmpty(loc.getAddrStr()) ? loc
							.getAddrStr() : "可能网络存在问题，无法获取地址！");
		}
	}

	public void openMap(View view) {
		if (currentLocation != null) {
			Intent intent = new Intent(this, MapPage.class);
			// MapPage reads latitude, longitude and address under these three keys.
			intent.putExtra("DATA_KEY_0", currentLocation.getLatitude());
			intent.putExtra("DATA_KEY_1", currentLocation.getLongitude());
			intent.putExtra("DATA_KEY_2", currentLocation.getAddrStr());
			startActivity(intent);
		}
	}

	View.OnClickListener signClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (Ext.isNotNull(signInfo)) {
				// The tag was set from the SIGN_TYPE constants in onCreate, so the unboxing cast
				// yields 0 to 3.
				save((Integer) view.getTag());
			} else {
				showToast("没有获取到签到信息，无法操作！");
			}
		}
	};

	private void save(int type) {
		signType = type;
		// Without a location, the TOKEN fields keep whatever values they held before.
		if (currentLocation != null) {
			Ext.TOKEN.AdressName = currentLocation.getAddrStr();
			Ext.TOKEN.Latitude = currentLocation.getLatitude();
			Ext.TOKEN.Longitude = currentLocation.getLongitude();
		}
		final SignType data = new SignType();
		data.setSignType(signType);
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataPortal.Save(ServiceType.SaveWorkSign.toString(),
						data);
			}

			@Override
			public void after(Object resultObj) {
				@SuppressWarnings("unchecked")
				FetchResult<EmptyEntity> result = Ext
						.checkResult(
								(FetchResult<EmptyEntity>) resultObj, false);
				if (Ext.isNotNull(result)) {
					if (Ext.isNotNullOrEmpty(result.Msg)) {
						showToast(result.Msg);
					}
					// The returned Tag holds the sign time and is copied only when present; for
					// example, type 1 sets SignIn and SignStartTime, while type 2 falls to the
					// last branch and sets SignOut1.
					if (signType == SIGN_TYPE_IN) {
						signInfo.SignIn = true;
						if (Ext.isNotNull(result.Tag)) {
							signInfo.SignStartTime = result.Tag.toString();
						}
					} else if (signType == SIGN_TYPE_IN1) {
						signInfo.SignIn1 = true;
						if (Ext.isNotNull(result.Tag)) {
							signInfo.SignStartTime1 = result.Tag.toString();
						}
					} else if (signType == SIGN_TYPE_OUT) {
						signInfo.SignOut = true;
						if (Ext.isNotNull(result.Tag)) {
							signInfo.SignEndTime = result.Tag.toString();
						}
					} else {
						signInfo.SignOut1 = true;
						if (Ext.isNotNull(result.Tag)) {
							signInfo.SignEndTime1 = result.Tag.toString();
						}
					}
					setSignState();
				}
			}
		});
	}

	private void getData() {
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.getCheckSignInOrOut();
			}

			@Override
			public void after(Object resultObj) {
				@SuppressWarnings("unchecked")
				FetchResult<SignInfo> result = Ext
						.checkResult((FetchResult<SignInfo>) resultObj, false);
				// Only the first entity is used; an empty result leaves signInfo null and the
				// buttons unchanged.
				if (Ext.hasEntityList(result)) {
					signInfo = result.Entities.get(0);
					setSignState();
				}
			}
		});
	}

	private void setSignState() {
		// Each of the four slots is either hidden or shown; a shown slot is enabled only while not
		// yet signed, and its label is the title plus 签到/签退, or, once done, 已签到/已签退 followed by
		// the recorded time.
		if (signInfo.ShowSignInCheckBox) {
			signIn.setEnabled(!signInfo.SignIn);
			signIn.setText(signInfo.SignInTitle
					+ (!signInfo.SignIn ? "签到" : "已签到"
							+ signInfo.SignStartTime));
		} else {
			signIn.setVisibility(View.GONE);
		}
		if (signInfo.ShowSignOutCheckBox) {
			signOut.setEnabled(!signInfo.SignOut);
			signOut.setText(signInfo.SignOutTitle
					+ (!signInfo.SignOut ? "签退" : "已签退"
							+ signInfo.SignEndTime));
		} else {
			signOut.setVisibility(View.GONE);
		}

		if (signInfo.ShowSignInCheckBox1) {
			signIn1.setEnabled(!signInfo.SignIn1);
			signIn1.setText(signInfo.SignInTitle1
					+ (!signInfo.SignIn1 ? "签到" : "已签到"
							+ signInfo.SignStartTime1));
		} else {
			signIn1.setVisibility(View.GONE);
		}
		if (signInfo.ShowSignOutCheckBox1) {
			signOut1.setEnabled(!signInfo.SignOut1);
			signOut1.setText(signInfo.SignOutTitle1
					+ (!signInfo.SignOut1 ? "签退" : "已签退"
							+ signInfo.SignEndTime1));
		} else {
			signOut1.setVisibility(View.GONE);
		}
	}
}
