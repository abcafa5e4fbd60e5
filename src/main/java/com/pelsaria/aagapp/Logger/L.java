/*
 * Static helpers that write debug text to Android's log under fixed tags and show toast messages
 * to the user. The one-argument methods log the message as given. The two-argument ones prefix it
 * with the caller's class name and a colon, so one log tag gathers messages from many classes.
 * Nothing is kept between calls.
 */
package com.pelsaria.aagapp.Logger;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.leaders.R;

public class L {
	public static void d(String msg) {
		Log.d("TAG", msg);
	}

	public static void CL(String msg) {
		Log.d("CategoryList", msg);
	}

	public static void l(String msg) {
		Log.d("LINK", msg);
	}

	/**
	 * With CLASS_NAME "Articles.java", as Articles.toString passes it, the logged text reads
	 * "Articles.java : toString this.title = title ..." under the MYB tag.
	 */
	public static void e(String classname, String msg) {
		Log.d("MYB", classname + " : " + msg);
	}

	public static void r(String classname, String msg) {
		Log.d("MYBR", classname + " : " + msg);
	}

	public static void cl(String classname, String msg) {
		Log.d("CL", classname + " : " + msg);
	}

	public static void al(String classname, String msg) {
		Log.d("AL", classname + " : " + msg);
	}

	public static void DM(String classname, String msg) {
		Log.d("DownloadManager", classname + " : " + msg);
	}

	public static void NR(String classname, String msg) {
		Log.d("NR", classname + " : " + msg);
	}
	public static void HW(String classname, String msg) {
		Log.d("HW", classname + " : " + msg);
	}

	public static void makeToast(Context ctx, String s) {
		Toast.makeText(ctx, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds a custom toast from layout_toast with a fixed icon, the heading "Notification" and
	 * the given text. It is placed at the top of the screen and stays for the given duration.
	 */
	private static void displayToastFromResource(Context ctx, int duration,
			int gravity, String text) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View layout = inflater.inflate(R.layout.layout_toast, null);
		ImageView ivIcon = (ImageView) layout.findViewById(R.id.ivIcon);
		ivIcon.setImageResource(R.drawable.icon);
		TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
		tvTitle.setText("Notification");
		TextView tvDesc = (TextView) layout.findViewById(R.id.tvDesc);
		tvDesc.setText(text);
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show(); 
		
	}

}
