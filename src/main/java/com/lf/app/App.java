/*
 * Holds one process-wide Context in a static field and resolves resources by name through it. The
 * field is filled by the application's own onCreate, or earlier by the static onCreate(Context),
 * and whichever runs first wins. Every name helper resolves an id through MyR and then, for most
 * types, reads the value from that context's resources. So no helper may be called before the
 * field is set.
 */
package com.lf.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import com.lf.tools.log.MyLogManager;
import com.mobi.tool.MyR;

/**
 * Application 基类
 *
 */
public class App extends Application {

	/**
	 * Shared by every static helper. It is set only while null, so the first context stored stays
	 * for the life of the process.
	 */
	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		if (mContext == null) {
			// When a context was already stored through onCreate(Context), it is kept and this
			// Application is not stored.
			mContext = this;
		}

		MyLogManager.getInstance().initMobileMessage(mContext);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so that receiver registrations made through the application
		// context pass through MyContextWrapper's logging.
		super.attachBaseContext(new MyContextWrapper(newBase));
	}

	/**
	 * Lets code that runs before or outside this Application supply the context. It has no effect
	 * once one is set.
	 */
	public static void onCreate(Context context) {
		if (App.mContext == null) {
			App.mContext = context;
		}
	}

	public static boolean bool(String name) {
		// Two steps: MyR turns the name into a resource id for this package, then Resources reads
		// the value.
		return mContext.getResources().getBoolean(MyR.bool(mContext, name));
	}

	public static int integer(String name) {
		return mContext.getResources().getInteger(MyR.integer(mContext, name));
	}

	public static float dimen(String name) {
		return mContext.getResources().getDimension(MyR.dimen(mContext, name));
	}

	public static XmlResourceParser anim(String name) {
		return mContext.getResources().getAnimation(MyR.anim(mContext, name));
	}

	public static int id(String name) {
		// Returns only the numeric id, not a value, like layout, style, array, raw and menu below.
		return MyR.id(mContext, name);
	}

	public static Drawable drawable(String name) {
		return mContext.getResources().getDrawable(MyR.drawable(mContext, name));
	}

	public static int layout(String name) {
		return MyR.layout(mContext, name);
	}

	public static int style(String name) {
		return MyR.style(mContext, name);
	}

	public static String string(String name) {
		return mContext.getResources().getString(MyR.string(mContext, name));
	}

	public static int array(String name) {
		return MyR.array(mContext, name);
	}

	public static int raw(String name) {
		return MyR.raw(mContext, name);
	}

	public static int color(String name) {
		return mContext.getResources().getColor(MyR.color(mContext, name));
	}

	public static XmlResourceParser xml(String name) {
		return mContext.getResources().getXml(MyR.xml(mContext, name));
	}

	public static int menu(String name) {
		return MyR.menu(mContext, name);
	}

	/**
	 * Finds this process's name by matching its pid against the running app processes. Returns
	 * null when no entry matches.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

}
