/*
 * Asks the user to accept the agreement text, either as a dialog over the splash screen that
 * cannot be cancelled or as a full-screen activity, and records acceptance by storing "1" under
 * "remind". Both versions build the same five views by hand: a scrolling agreement text at the
 * top, agree and disagree buttons at the bottom corners, and two links below the text that open
 * ActivityRemind2. In the dialog, agreeing saves the value and hands control back to
 * MainActivity.checkPermissions. In the activity, agreeing saves it and calls
 * MainActivity.launchTarget. Disagreeing ends the process, except in the dialog when remindMode is
 * "3".
 */
package com.base.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

public class ActivityRemind extends Activity {

	/**
	 * Every read and write of the consent flag goes through this one file, so the "remind" check
	 * in MainActivity and the writes made here see the same value.
	 */
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("SHARED_ISSUE_PREFERENCES_KEY",
				Context.MODE_MULTI_PROCESS);
	}

	/**
	 * A missing key yields "" rather than null, so callers can compare the result with "1" without
	 * a null check.
	 */
	public static String getStoredValue(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	public static void saveValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(key, value);

		// commit writes synchronously, so the value is on disk before the dialog closes or the
		// next screen starts, and the next check of "remind" already sees "1".
		editor.commit();
	}

	/**
	 * Called from MainActivity.onCreate when remindMode is "2" or "3" and no consent has been
	 * stored; the splash flow waits until one of the buttons is pressed.
	 */
	public static void showRemindDialog(final MainActivity mainActivity) {
		final Dialog dialog = new AlertDialog.Builder(mainActivity).create();
		// Only the two buttons close it: Back or a touch outside would leave the splash waiting.
		dialog.setCancelable(false);
		// The dialog is shown before its window content is replaced at the end of this method, so
		// the AlertDialog's own layout, installed when it is first shown, does not overwrite the
		// custom view.
		dialog.show();
		RelativeLayout rl_main = new RelativeLayout(mainActivity);
		// The view ids 0 to 5 are set by hand, and the BELOW rules on the two links refer to ids 1
		// and 4, so changing an id means updating those rules too.
		rl_main.setId(0);
		rl_main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rl_main.setBackgroundColor(Color.parseColor("#ffffffff"));

		TextView tv_agreement = new TextView(mainActivity);
		tv_agreement.setId(1);
		tv_agreement.setBackgroundColor(Color.parseColor("#ffffffff"));
		LayoutParams tv_agreement_LayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The agreement text gets 15dp side margins and an 80dp top margin; at a density of 1.75,
		// the 15dp margin becomes (int)(26.25 + 0.5) = 26px.
		tv_agreement_LayoutParam.setMargins(
				Utils.dpToPx(mainActivity, 15f), Utils.dpToPx(
						mainActivity, 80f), Utils
						.dpToPx(mainActivity, 15f), 0);
		tv_agreement_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tv_agreement.setLayoutParams(tv_agreement_LayoutParam);
		tv_agreement.setText(ActivityRemind2.getAgreementText());
		tv_agreement.setTextColor(Color.parseColor("#000000"));
		tv_agreement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		// Lets the agreement text scroll inside its own view when it is longer than the space it
		// is given.
		tv_agreement.setMovementMethod(ScrollingMovementMethod.getInstance());

		Button btn_agree = new Button(mainActivity);
		btn_agree.setId(2);
		// Both buttons are a fixed 80dp wide with 15dp margins on every side, pinned to the
		// bottom-left and bottom-right corners.
		LayoutParams btn_agree_LayoutParam = new LayoutParams(
				Utils.dpToPx(mainActivity, 80f), LayoutParams.WRAP_CONTENT);
		btn_agree_LayoutParam
				.setMargins(Utils.dpToPx(mainActivity, 15f),
						Utils.dpToPx(mainActivity, 15f),
						Utils.dpToPx(mainActivity, 15f),
						Utils.dpToPx(mainActivity, 15f));
		btn_agree_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btn_agree_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btn_agree.setLayoutParams(btn_agree_LayoutParam);
		btn_agree.setText("同意");
		btn_agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Consent is stored before anything else, so the next launch sees "1" in onCreate
				// and goes straight to checkPermissions without showing this dialog.
				ActivityRemind.saveValue(mainActivity, "remind", "1");
				dialog.dismiss();
				// Resumes the normal splash sequence: runtime permissions first, then the splash
				// ad.
				mainActivity.checkPermissions();
			}
		});

		Button btn_disagree = new Button(mainActivity);
		btn_disagree.setId(3);
		LayoutParams btn_disagree_LayoutParam = new LayoutParams(
				Utils.dpToPx(mainActivity, 80f), LayoutParams.WRAP_CONTENT);
		btn_disagree_LayoutParam.setMargins(
				Utils.dpToPx(mainActivity, 15f),
				Utils.dpToPx(mainActivity, 15f),
				Utils.dpToPx(mainActivity, 15f), Utils.dpToPx(
						mainActivity, 15f));
		btn_disagree_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btn_disagree_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btn_disagree.setLayoutParams(btn_disagree_LayoutParam);
		btn_disagree.setText("不同意");
		btn_disagree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// In mode "3", refusing still continues, but clearing splashEnabled makes
				// initSplashAd skip the ad. Nothing is stored, so the dialog appears again on the
				// next launch. In mode "2", refusing exits the process.
				if (MainActivity.remindMode.equals("3")) {
					dialog.dismiss();
					MainActivity.splashEnabled = false;
					mainActivity.checkPermissions();
				} else {
					System.exit(0);
				}
			}
		});

		TextView tv_user_agreement = new TextView(mainActivity);
		tv_user_agreement.setId(4);
		LayoutParams tv_user_agreement_LayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv_user_agreement_LayoutParam.setMargins(
				Utils.dpToPx(mainActivity, 15f),
				Utils.dpToPx(mainActivity, 30f), 0, 0);
		// Places the user agreement link directly under the agreement text, whose id is 1.
		tv_user_agreement_LayoutParam.addRule(RelativeLayout.BELOW, 1);
		tv_user_agreement.setLayoutParams(tv_user_agreement_LayoutParam);
		tv_user_agreement.setText("《用户协议》");
		tv_user_agreement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		tv_user_agreement.setTextColor(Color.parseColor("#0033C1"));
		tv_user_agreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// "1" opens the user agreement and "2" the privacy policy in ActivityRemind2.
				ActivityRemind.openDocument(mainActivity, "1");
			}
		});

		TextView tv_privacy_policy = new TextView(mainActivity);
		tv_privacy_policy.setId(5);
		LayoutParams tv_privacy_policy_LayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv_privacy_policy_LayoutParam.setMargins(Utils.dpToPx(mainActivity, 15f),
				Utils.dpToPx(mainActivity, 10f), 0, 0);
		// Stacks the privacy policy link under the user agreement link, whose id is 4, 10dp below
		// it.
		tv_privacy_policy_LayoutParam.addRule(RelativeLayout.BELOW, 4);
		tv_privacy_policy.setLayoutParams(tv_privacy_policy_LayoutParam);
		tv_privacy_policy.setText("《隐私政策》");
		tv_privacy_policy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		tv_privacy_policy.setTextColor(Color.parseColor("#0033C1"));
		tv_privacy_policy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityRemind.openDocument(mainActivity, "2");
			}
		});
		rl_main.addView(tv_agreement);
		rl_main.addView(btn_agree);
		rl_main.addView(btn_disagree);
		rl_main.addView(tv_user_agreement);
		rl_main.addView(tv_privacy_policy);
		// Replaces the dialog window's content with the custom layout; the dialog must already be
		// showing, for the reason given above.
		dialog.getWindow().setContentView(rl_main);
	}

	/**
	 * Opens ActivityRemind2, passing the document choice as the "type" extra. Both callers pass an
	 * Activity, so the new screen joins the current task.
	 */
	private static void openDocument(Context context, String type) {
		Intent intent = new Intent(context, ActivityRemind2.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * The full-screen version is reached from MainActivity.launchTarget when remindMode is "1" and
	 * no consent is stored. Its layout and ids repeat the dialog version, so a layout change has
	 * to be made in both places.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		RelativeLayout rl_main = new RelativeLayout(this);
		rl_main.setId(0);
		rl_main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rl_main.setBackgroundColor(Color.parseColor("#ffffffff"));

		TextView tv_agreement = new TextView(this);
		tv_agreement.setId(1);
		tv_agreement.setBackgroundColor(Color.parseColor("#ffffffff"));
		LayoutParams tv_agreement_LayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tv_agreement_LayoutParam.setMargins(
				Utils.dpToPx(this, 15f),
				Utils.dpToPx(this, 80f),
				Utils.dpToPx(this, 15f), 0);
		tv_agreement_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tv_agreement.setLayoutParams(tv_agreement_LayoutParam);
		tv_agreement.setText(ActivityRemind2.getAgreementText());
		tv_agreement.setTextColor(Color.parseColor("#000000"));
		tv_agreement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		tv_agreement.setMovementMethod(ScrollingMovementMethod.getInstance());

		Button btn_agree = new Button(this);
		btn_agree.setId(2);
		LayoutParams btn_agree_LayoutParam = new LayoutParams(
				Utils.dpToPx(this, 80f),
				LayoutParams.WRAP_CONTENT);
		btn_agree_LayoutParam
				.setMargins(Utils.dpToPx(this, 15f),
						Utils.dpToPx(this, 15f),
						Utils.dpToPx(this, 15f),
						Utils.dpToPx(this, 15f));
		btn_agree_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btn_agree_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btn_agree.setLayoutParams(btn_agree_LayoutParam);
		btn_agree.setText("同意");
		btn_agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// This activity is not a MainActivity, so launchTarget skips the consent branch,
				// starts the game class and finishes this screen.
				ActivityRemind.saveValue(ActivityRemind.this, "remind", "1");
				MainActivity.launchTarget(ActivityRemind.this);
			}
		});

		Button btn_disagree = new Button(this);
		btn_disagree.setId(3);
		LayoutParams btn_disagree_LayoutParam = new LayoutParams(
				Utils.dpToPx(this, 80f),
				LayoutParams.WRAP_CONTENT);
		btn_disagree_LayoutParam.setMargins(
				Utils.dpToPx(this, 15f),
				Utils.dpToPx(this, 15f),
				Utils.dpToPx(this, 15f),
				Utils.dpToPx(this, 15f));
		btn_disagree_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btn_disagree_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btn_disagree.setLayoutParams(btn_disagree_LayoutParam);
		btn_disagree.setText("不同意");
		btn_disagree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Here refusing always ends the process; the mode "3" path exists only in the
				// dialog version.
				System.exit(0);
			}
		});

		TextView tv_user_agreement = new TextView(this);
		tv_user_agreement.setId(4);
		LayoutParams tv_user_agreement_LayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv_user_agreement_LayoutParam.setMargins(
				Utils.dpToPx(this, 15f),
				Utils.dpToPx(this, 30f), 0, 0);
		tv_user_agreement_LayoutParam.addRule(RelativeLayout.BELOW, 1);
		tv_user_agreement.setLayoutParams(tv_user_agreement_LayoutParam);
		tv_user_agreement.setText("《用户协议》");
		tv_user_agreement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		tv_user_agreement.setTextColor(Color.parseColor("#0033C1"));
		tv_user_agreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityRemind.openDocument(ActivityRemind.this, "1");
			}
		});

		TextView tv_privacy_policy = new TextView(this);
		tv_privacy_policy.setId(5);
		LayoutParams tv_privacy_policy_LayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv_privacy_policy_LayoutParam.setMargins(
				Utils.dpToPx(this, 15f),
				Utils.dpToPx(this, 10f), 0, 0);
		tv_privacy_policy_LayoutParam.addRule(RelativeLayout.BELOW, 4);
		tv_privacy_policy.setLayoutParams(tv_privacy_policy_LayoutParam);
		tv_privacy_policy.setText("《隐私政策》");
		tv_privacy_policy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		tv_privacy_policy.setTextColor(Color.parseColor("#0033C1"));
		tv_privacy_policy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityRemind.openDocument(ActivityRemind.this, "2");
			}
		});
		rl_main.addView(tv_agreement);
		rl_main.addView(btn_agree);
		rl_main.addView(btn_disagree);
		rl_main.addView(tv_user_agreement);
		rl_main.addView(tv_privacy_policy);
		setContentView(rl_main);
	}

}
