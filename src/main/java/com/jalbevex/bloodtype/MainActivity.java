/*
 * Starts the app and hosts the game view, with the ad controller next to it in one layout. On
 * Android 6.0 and later, startup waits for the storage-permission flow: either
 * requestStoragePermission or onRequestPermissionsResult then calls setupLayout, which builds the
 * view and the controller. Lifecycle callbacks pass pause, resume and destroy on to the view and
 * the banner, and each checks for null because both stay unset until setupLayout runs. Back
 * presses use the exitRequested flag so that only one exit dialog is open at a time.
 */
package com.jalbevex.bloodtype;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

public class MainActivity extends Activity {

	public AdController adController;
	public BloodTypeView gameView;
	/**
	 * Points to this activity so the anonymous dialog listeners in onRequestPermissionsResult can
	 * reach it; it is set first thing in onCreate.
	 */
	public MainActivity activity;
	public RelativeLayout mainLayout;
    
    //광고 완전 삭제 여부
    public boolean noAds = true;
    /**
     * Copied into AppSettings.soundEnabled in setupLayout before the game view is created.
     */
    public boolean soundOn = true;
    
    //종료 플래그
    public boolean exitRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        
    	// Below API 23, permissions are granted at install time, so there is nothing to request
    	// and the layout is built at once.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        } else {
        	setupLayout();
        }
    }
    
    /**
     * The content view must be set before findViewById, and the game view is added to the layout
     * before the ad controller loads its banner into the same layout.
     */
    private void setupLayout() {
    	setContentView(R.layout.activity_main);
    	mainLayout = findViewById(R.id.mainlayout);
    	
    	AppSettings.getInstance().soundEnabled = soundOn;
    	// Device-model checks run only when ads are on; with noAds true deviceModel is never set
    	// here.
    	if(!noAds) {
	    	AppSettings.getInstance().deviceModel = AppUtils.getDeviceModel();
	    	if(AppSettings.getInstance().deviceModel == null) {
	    		// A null model is replaced by a fixed placeholder, so deviceModel is never null
	    		// while ads are on.
	    		AppSettings.getInstance().deviceModel = "NullDevice";
	    	}
	    	else {
	    		// 일부 기종에서는 이 기능을 끈다.
	    		 if(
				   AppSettings.getInstance().deviceModel.equals("Samsung SM-G935S") ||
	    		   AppSettings.getInstance().deviceModel.equals("Samsung SM-N950N") ||
	    		   AppSettings.getInstance().deviceModel.equals("Samsung SM-G950N") 		   
	    		 ) {
	   			 	// Only the three listed models clear this flag; on every other model it keeps
	   			 	// whatever value it already had.
	   			 	AppUtils.supportsLegacy = false;
	   		   	}
	    	}
    	}
        
        gameView = new BloodTypeView(this, this);
        mainLayout.addView(gameView);
        
        if(adController == null) {
        	// The third argument turns ads on and is the inverse of noAds; the null guard keeps a
        	// second pass from creating another controller.
        	adController = new AdController(this, mainLayout, !noAds);
        	adController.loadBanner(0f);
        }
    }
    
    /**
     * Gathers only the permissions not yet granted; counter is how many. With the one permission
     * here, counter is 1, so request code 1 goes out and the answer arrives in
     * onRequestPermissionsResult, or counter is 0 and the layout is built right away.
     */
    public void requestStoragePermission() {
    	String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    	String[] requestPermissions = new String[permissions.length];
    	int counter = 0;
    	for(int i = 0; i < permissions.length; i++) {
    		if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
        		requestPermissions[counter++] = permissions[i];
        	}
    	}
    	
    	// 권한을 요청 퍼미션에 넣어서 퍼미션 검색
    	if(counter > 0) {
    		for(int i = 0; i < counter; i++) {
    			shouldShowRequestPermissionRationale(requestPermissions[i]);
    		}
    		requestPermissions(requestPermissions, 1);
    	}
    	else {
    		setupLayout();
    	}
    }
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 1) {
			// An empty result means the request was cancelled; the layout is built all the same.
			if (grantResults.length > 0) {
		 		// The break after the first denial keeps it to one dialog, even if several results
		 		// are denied.
		 		for(int i = 0; i < grantResults.length; i++) {
		    		if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
		    			// The dialog can't be dismissed with back or an outside tap; one button
		    			// only closes it, and the other opens this app's system details page,
		    			// where permissions can be changed.
		    			new AlertDialog.Builder(this)
		    			.setTitle("알림(Notice)")
		    			.setMessage("앱이 정상적으로 작동하려면 저장매체 쓰기 권한이 필요합니다.")
		    			.setPositiveButton("허용안함(Do not allow)", 
		    				new DialogInterface.OnClickListener() {
		    					@Override
		    					public void onClick(DialogInterface dialog, int which) {
		    						dialog.dismiss();
		    					}
		    				})
		    			.setNegativeButton("권한 설정(Set permissions)", 
		    				new DialogInterface.OnClickListener() {
		    					@Override
		    					public void onClick(DialogInterface dialog, int which) {
		    						dialog.dismiss();
		    						Intent it = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
		    						.setData(Uri.parse("package:"+activity.getPackageName()));
		    						activity.startActivity(it);
		    					}
		    				})
				        .setCancelable(false)
				        .show();
		    			break;
		    		}
		    	}
			}
			
			// Runs whether granted, denied or cancelled, so the app still starts without storage access.
			setupLayout();
		}
    }
	
    /**
     * Passes the URL to whichever app handles ACTION_VIEW for it.
     */
    public void openUrl(String url) {
    	Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	startActivity(it);
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        // Item id 1 is the one onOptionsItemSelected checks for.
        menu.add(0, 1, 0, "Quit");
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 1){
            // Ends the process straight away, without finish or the cleanup in finishApp.
            System.exit(0) ;
        }
        return true ;
    }
    
	/**
	 * Fallback exit dialog: confirming calls finishApp, and cancelling clears exitRequested so the
	 * next back press can open the dialog again.
	 */
	public void showExitDialog() {
    		Dialog dialog = new Dialog(this);
            dialog.positiveEvent = new EventHolder();
            dialog.positiveEvent.listener = new EventHolder.EventListener() {
    			@Override
    			public void onEvent() {
    				finishApp();
    			}
            };
            dialog.negativeEvent = new EventHolder();
            dialog.negativeEvent.listener = new EventHolder.EventListener() {
    			@Override
    			public void onEvent() {
    				exitRequested = false;
    			}
            };
            dialog.showDialog(
            		true, 
            		0,
            		"종료(Quit)", 
            		"앱을 종료하시겠습니까?\n(Are you sure you want to quit the app?)", 
            		"종료(Quit)", 
            		"취소(Cancel)");
	}
    
    @Override
    public void onBackPressed() {
    	// 종료 플래그 처리가 되어 있지 않은 경우에만 처리해준다.
    	if(!exitRequested) {
    		exitRequested = true;
	    	if(adController != null) {
	    		adController.showExitDialog();
	    	}
	    	else {
	    		// Reached when back is pressed before setupLayout has created a controller, such
	    		// as while the permission prompt is still open.
	    		adController = new AdController(this, mainLayout, !noAds);
	    		if(adController != null)
	    			adController.showExitDialog();
	    		else {
	    			showExitDialog();
	    		}
	    	}
    	}
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // gameView is still null until setupLayout runs.
        if(gameView != null) {
            gameView.pauseDrawing();
        }
        
    	if(adController != null) {
	        adController.pauseBanner();
    	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (null != gameView) {
        	gameView.resumeDrawing();
        }
        
    	if(adController != null) {
	        adController.resumeBanner();
    	}
    }
    
    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity's own teardown in super.onDestroy.
        if (adController != null)
            adController.destroyBanner();
        super.onDestroy();
    }
    
    public void finishApp() {
    	if(gameView != null) {
    		// The view's background is released and the reference dropped before the activity
    		// finishes and the process exits.
    		gameView.recycleBackground();
    		gameView = null;
    	}
    	
        this.finish() ;
        System.exit(0) ;
    }
}
