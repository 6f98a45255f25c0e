/*
 * Keeps process-wide static state: a list of open activities, the latest activity and its
 * application context. exitApp uses that list to close everything and end the process.
 */
package com.meldemex.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

public class MoeApplication extends Application {

	private static ArrayList<Activity> activities = new ArrayList<Activity>();

	private static Activity currentActivity;
	
	private static Context appContext;

	private static MoeApplication instance;

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static MoeApplication getInstance() {
		if (instance == null) 
		{
			instance = new MoeApplication();
		}
		return instance;
	}
	
	public static Context getAppContext() {  
        return MoeApplication.appContext;  
    }  

	/**
	 * 添加Activity
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
		// Adding an activity also makes it current and refreshes the stored application context.
		setCurrentActivity(activity);
	}

	/**
	 * 移除activity
	 */
	public void removeActivity(Activity activity) {
		// Removal leaves currentActivity unchanged, so it can still point at a removed activity.
		if (activities.contains(activity)) {
			activities.remove(activity);
		}
	}

	/**
	 * 设置当前Activity
	 */
	public void setCurrentActivity(Activity activity) {
		MoeApplication.appContext = activity.getApplicationContext();  
		MoeApplication.currentActivity = activity;
	}

	/**
	 * 退出应用程序
	 */
	public void exitApp() {
		try {
			for (Activity activity : activities) 
			{
				activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
            // Runs even if finishing an activity throws, so the process always exits with status
            // 0.
            System.exit(0);
		}
	}

	

}
