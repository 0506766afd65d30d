/*
 * Signs a user in, first against credentials kept in the local database and, if none match,
 * through a login call followed by a branch-detail call. A local match fills an Intent from the
 * stored row through getLoginDetails and mirrors those extras into default shared preferences. A
 * remote login chains callLoginApi into callBranchDetailApi, which stores branch, user, version
 * and APK link in preferences and the database. Both paths then compare the installed APK version
 * with a stored or returned version, and either open MenuActivity and finish or show
 * apkUpdatePopupAlert. Storage and "usb" permissions are requested at creation on API 23 and
 * later.
 */
package com.ixviria.sticker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixviria.sticker.bean.BranchDetailRequestBean;
import com.ixviria.sticker.bean.BranchDetailResponseBean;
import com.ixviria.sticker.bean.LoginRequestBean;
import com.ixviria.sticker.bean.LoginResponseBean;
import com.ixviria.sticker.common.CommonFunctions;
import com.ixviria.sticker.db.DbInsertFunctions;
import com.ixviria.sticker.db.DbSelectFunctions;
import com.ixviria.sticker.retrofit.APIClient;
import com.ixviria.sticker.retrofit.ApiInterface;
import com.ixviria.sticker.retrofit.DataCallback;
import com.ixviria.sticker.retrofit.DataGeneric;
import com.ixviria.sticker.retrofit.HttpServiceCaller;
import com.ixviria.sticker.sticker.CommonMethods;
import com.ixviria.sticker.zebra.ConnectionDetector;
import com.ixviria.sticker.zebra.MenuActivity;

import org.json.JSONObject;

public class LoginActivity extends Activity
{

	private EditText etId, etPass;
	private Button loginBtn;
	private CommonFunctions cf=null;
	private DbSelectFunctions dsf=null;
	private DbInsertFunctions dif=null;
	private JSONObject jsonObject;
	/**
	 * These fields are shared by the click handler, the network callbacks and saveLoginDetails, so
	 * a value set in one step is what the next step stores or sends.
	 */
	private String loginId="";
	private String password="";
	private String branchId="";
	private String branchName="";
	private String userName="";
	/**
	 * Starts as "1" and is replaced by the server value in callBranchDetailApi before it is parsed
	 * as an integer.
	 */
	private String version="1";
	private String apkLink="";

	private CommonMethods cm;

	private HttpServiceCaller http=null;
	ApiInterface apiInterface;
	BranchDetailResponseBean res=null;
	
	/**
	 * Matched in onRequestPermissionsResult; the order of userPermission sets the order of the
	 * grant results.
	 */
	public static final int RequestPermissionCode = 1;
	String[] userPermission = {"usb"
			,Manifest.permission.WRITE_EXTERNAL_STORAGE
			,Manifest.permission.READ_EXTERNAL_STORAGE};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		cf=new CommonFunctions(LoginActivity.this);
		dsf=new DbSelectFunctions(LoginActivity.this);
		dif=new DbInsertFunctions(LoginActivity.this);
		http=new HttpServiceCaller(LoginActivity.this);
		cm=new CommonMethods(LoginActivity.this);
		 apiInterface = APIClient.getOldClient().create(ApiInterface.class);
		etId=(EditText)findViewById(R.id.etLoginId);
		etPass=(EditText)findViewById(R.id.etPassword);

		// Runtime permission requests exist only from API 23 (M); older versions grant them at
		// install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!checkPermission()) {
				requestPermission();
			}
		}
		
		loginBtn=(Button)findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Upper-casing makes "ab12" and "AB12" the same login, both for the local lookup
				// and for what is later saved.
				loginId=etId.getText().toString().toUpperCase();
				password=etPass.getText().toString();
				
				// Both fields must be non-empty; otherwise only the prompt popup is shown.
				if(!loginId.equalsIgnoreCase("") && !password.equalsIgnoreCase(""))
				{
					dsf.openDb();
					boolean isLoginSaved=dsf.isLoginSaved(loginId, password);
					dsf.closeDb();
					
					if(isLoginSaved)
					{
						SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
						Intent i = new Intent(LoginActivity.this,MenuActivity.class);
						// Overwrites loginId, password and the branch fields from the stored row
						// and puts them into the intent as extras, which the preference writes
						// below read back.
						getLoginDetails(i);
						boolean isSave=true;
						
						SharedPreferences.Editor edit=pref.edit();
						edit.putString("isSave", isSave+"");
						edit.putString("brid", i.getStringExtra("brid"));
						edit.putString("brname", i.getStringExtra("brname"));
						edit.putString("user", i.getStringExtra("user"));
						edit.putString("ip", i.getStringExtra("ip"));
						edit.putString("loginid", loginId);
						edit.remove("password"); // the password is not kept in preferences
						edit.commit();
						
						// With no "version" preference, the default is the installed version, so
						// the check passes. Example: installed 23 and stored "23" opens the menu;
						// stored "24" or "20" both show the update popup, because any difference
						// counts here.
						String locVersion=pref.getString("version", String.valueOf(cf.getApkVersion()));
						int version=cf.getApkVersion();
						apkLink=pref.getString("apkLink", "");

						if(Integer.parseInt(locVersion)==version)
						{
							startActivity(i);
							finish();
						}
						else
						{
							apkUpdatePopupAlert(i);
						}

					}
					else
					{
						// No stored match, so the credentials are checked online, but only when a
						// network is available.
						ConnectionDetector cd=new ConnectionDetector(LoginActivity.this);
						if(cd.isNetworkConnected())
						{
							final LoginRequestBean lrb=new LoginRequestBean();
							lrb.setUserid(loginId);
							lrb.setPassword(password);
							callLoginApi(lrb);
						}
						else
						{
							cf.showCommonPopup("Alert!", "Network not available", "OK");
						}
					}
				}
				else
				{
					cf.showCommonPopup("Alert!", "Please Enter Your Login Details", "OK");
				}
			}
		});
	
		
	}
	/**
	 * Shows a non-cancelable progress dialog that is dismissed once a non-null response arrives or
	 * the call throws; success moves on to callBranchDetailApi with the same user ID.
	 */
	public void callLoginApi(final LoginRequestBean loginRequest) {
		final ProgressDialog pd = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage("Processing your data, please wait...");
		pd.setCancelable(false);
		pd.show();
		try {
				http.callLoginApi(loginRequest, new DataCallback() {
					@Override
					public void onSuccess(DataGeneric response) {
						LoginResponseBean responseBean = (LoginResponseBean) response.getGen();
						if(responseBean!=null)
						{
							pd.dismiss();
							if(responseBean.getResult().equalsIgnoreCase("success"))
							{
								BranchDetailRequestBean bean = new BranchDetailRequestBean();
								bean.setUserid(loginRequest.getUserid());

								callBranchDetailApi(bean);

							}
							else
							{
								// "ACCOUNTLOCKED" is checked before "Invalid Credentials"; any
								// other message gives the generic failure popup.
								if(responseBean.getMessage().contains("ACCOUNTLOCKED"))
								{
									cf.showCommonPopup("Alert!", "Your account is locked. \nPlease contact to propel desk.", "OK");

								}
								else if(responseBean.getMessage().contains("Invalid Credentials"))
								{
									cf.showCommonPopup("Alert!", "Invalid password. \nPlease enter correct password.", "OK");

								}
								else
								{
									cf.showCommonPopup("Alert!", "Authentication Failed", "OK");

								}
							}
						}
					}
				});
		} catch (Exception e) {
			pd.dismiss();
			e.printStackTrace();
			cm.showToast(e.toString());
		}
	}
	public void callBranchDetailApi(final BranchDetailRequestBean requestBean) {
		try
		{
			http.callBranchDetailApi(requestBean, new DataCallback() {
				@Override
				public void onSuccess(DataGeneric response) {
					BranchDetailResponseBean responseBean = (BranchDetailResponseBean) response.getGen();
					// res is never assigned, so this only skips a null response
					if (res != responseBean) {
						String ip ="webs.parcel-service.example";
						Log.i("Result----->",responseBean.getMessage());
						if(responseBean.getResult().equalsIgnoreCase("success"))
						{

							SharedPreferences.Editor edit;
							SharedPreferences pref;
							Intent i = new Intent(LoginActivity.this,MenuActivity.class);
							// Kept in fields as well as in the intent because saveLoginDetails
							// reads the fields.
							branchId =responseBean.getBranchId();
							branchName =responseBean.getBranchName();
							userName = responseBean.getUserName();
							version = responseBean.getVersion();
							apkLink = responseBean.getApkLink();



							i.putExtra("loginid", loginId);
							i.putExtra("brid", branchId);
							i.putExtra("brname", branchName);
							i.putExtra("user", userName);
							i.putExtra("ip", ip);
							i.putExtra("version", version);
							i.putExtra("apkLink",apkLink);

							// Preferences mirror the intent extras so later screens and launches
							// can read the branch, user and version without a new call.
							pref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
							edit = pref.edit();
							edit.putString("isSave", "true");
							edit.putString("brid", branchId);
							edit.putString("brname", branchName);
							edit.putString("user", userName);
							edit.putString("ip", ip);
							edit.putString("version", version);
							edit.putString("apkLink", apkLink);
							edit.commit();

							// Saving after the fields are set lets the next login with the same ID
							// and password match locally without the network.
							saveLoginDetails();


							// Only a server version above the installed one prompts an update.
							// Example: installed 23 with server "23" or "20" opens the menu;
							// server "24" shows the popup.
							int localVersion=cf.getApkVersion();
							if(localVersion==Integer.parseInt(version))
							{
								startActivity(i);
								finish();
							}
							else if(localVersion>Integer.parseInt(version))
							{
								startActivity(i);
								finish();
							}
							else
							{
								apkUpdatePopupAlert(i);
							}

						}
						else
						{
							cm.showPopup(responseBean.getMessage());
						}
					}
				}
			});
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the current field values as one login row; a failure is reported in a popup instead
	 * of being thrown.
	 */
	public void saveLoginDetails()
	{
		try
		{
			dif.openDb();
			dif.saveLoginDetails(loginId, password, branchId,branchName,userName);
			dif.closeDb();
		}catch(Exception e)
		{
			cf.showCommonPopup("Alert!", "Problem In login Details :"+e.toString(), "OK");
		}
	}
	
	/**
	 * Looks up rows matching loginId and password and reads columns 1 to 5; every row overwrites
	 * the fields and extras, so the last row wins, and an empty cursor leaves the intent
	 * unchanged.
	 */
	public void getLoginDetails(Intent i)
	{
		try
		{
			dsf.openDb();
			Cursor c=dsf.getLoginDetails(loginId, password);
			
			if(c!=null && c.moveToFirst())
			{
				do
				{
					loginId=c.getString(1);
					password=c.getString(2);
					branchId=c.getString(3);
					branchName=c.getString(4);
					userName=c.getString(5);
					
					i.putExtra("loginid", loginId);
					i.putExtra("password", password);
					i.putExtra("brid", branchId);
					i.putExtra("brname", branchName);
					i.putExtra("user", userName);
					i.putExtra("ip", getIp());
					
				}while(c.moveToNext());
			}
			
			dsf.closeDb();
		}catch(Exception e)
		{
			cf.showCommonPopup("Alert!", "Login Issue :"+e.toString(), "OK");
		}
	}
	
	/**
	 * Runs ping with a single packet and treats exit code 0 as reachable; waitFor blocks the
	 * calling thread until ping ends, and any exception gives false.
	 */
	public boolean isConnectedToInternet(String ip)
	{
		boolean isConnected = false;
        Runtime runtime = Runtime.getRuntime();
        try {

        Process  mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 " + ip);
        int mExitValue = mIpAddrProcess.waitFor();  
        if(mExitValue==0)
        {
            isConnected = true;
        }else{
            isConnected = false;
        }
    } catch (Exception e) {
             e.printStackTrace();
             isConnected = false;
        }
        return isConnected;
	}
	
	/**
	 * Yes opens apkLink in a viewer while this activity stays; Cancel continues to the menu with
	 * the prepared intent, or finishes when the intent is null.
	 */
	public void apkUpdatePopupAlert(final Intent i)
	{
		try
		{
			AlertDialog.Builder ad=new AlertDialog.Builder(LoginActivity.this);
			
			String msg="New version of this app is available, please update this app to get new features.";
			
			ad.setMessage(msg).setTitle("Alert!");

			ad.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// apkLink comes from preferences on the local path or from the branch-detail
					// response on the remote path.
					Uri uri = Uri.parse(apkLink); 
					Intent in = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(in);
				}
			});
			
			ad.setNegativeButton("Cancel",new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(i!=null)
					{
						startActivity(i);
					}
					else
					{
						finish();
					}
				}
			});
			ad.create().show();
		}catch(Exception e)
		{
			cf.showCommonPopup("Alert!", ""+e.toString(), "OK");
		}
	}
	
	private void requestPermission() {
		 ActivityCompat.requestPermissions(LoginActivity.this, userPermission, RequestPermissionCode);
	}
	

	    @Override
	    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	        switch (requestCode) {
	            case RequestPermissionCode:
	                // Results arrive in userPermission order: index 0 is "usb", 1 is write and 2
	                // is read storage.
	                if (grantResults.length > 0) {
	                    boolean USBPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
	                    boolean WRITEPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
	                    boolean READPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
	                }
	                break;
	        }
	    }

	    /**
	     * True only when all three permissions are granted; if any one is missing, onCreate
	     * requests the whole set.
	     */
	    public boolean checkPermission() {
	        int USBPermission = ContextCompat.checkSelfPermission(getApplicationContext(), "usb");
	        int WRITEPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
	        int READPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
	        return USBPermission == PackageManager.PERMISSION_GRANTED && WRITEPermission == PackageManager.PERMISSION_GRANTED && READPermission == PackageManager.PERMISSION_GRANTED;
	    }

		/**
		 * Supplies the host that the local login path puts into the "ip" extra;
		 * callBranchDetailApi uses the same value inline.
		 */
		public String getIp() {
			String ip="webs.parcel-service.example";
			return ip;

		}

}
