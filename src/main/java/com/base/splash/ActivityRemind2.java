/*
 * Builds a white full-screen page in code, with no layout resource: a title pinned to the top, a
 * Back button pinned to the bottom, and a scrolling body between them. The "type" extra picks the
 * privacy-policy or user-agreement title and body, and Back just closes the page.
 */
package com.base.splash;

import android.app.Activity;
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

/**
 * Shows one document: string extra "type" "1" is the user agreement, "2" the privacy policy.
 */
public class ActivityRemind2 extends Activity {

	/**
	 * The consent text shown by the dialog and by ActivityRemind.
	 */
	public static String getAgreementText() {
		// Fixed text, the same whatever the "type" extra is; onCreate does not use it.
		return "欢迎使用本游戏！\n在使用前，请您仔细阅读《用户协议》和《隐私政策》。"
				+ "我们会按照其中的约定收集和使用必要的信息（如设备信息、存储、位置），用于运行游戏和展示广告。"
				+ "点击“同意”即表示您已阅读并同意上述协议。";
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Only the exact string "2" selects the privacy policy. "1", any other value or a missing
		// extra shows the user agreement, and calling equals on the literal keeps a null extra
		// from throwing.
		boolean privacy = "2".equals(getIntent().getStringExtra("type"));
		RelativeLayout rl_main = new RelativeLayout(this);
		rl_main.setId(0);
		rl_main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rl_main.setBackgroundColor(Color.parseColor("#ffffffff"));

		TextView tv_title = new TextView(this);
		tv_title.setId(1);
		LayoutParams tv_title_LayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv_title_LayoutParam.setMargins(0, Utils.dpToPx(this, 30f), 0, 0);
		tv_title_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tv_title_LayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tv_title.setLayoutParams(tv_title_LayoutParam);
		tv_title.setText(privacy ? "《隐私政策》" : "《用户协议》");
		tv_title.setTextColor(Color.parseColor("#000000"));
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

		Button btn_back = new Button(this);
		btn_back.setId(2);
		LayoutParams btn_back_LayoutParam = new LayoutParams(Utils.dpToPx(this, 80f), LayoutParams.WRAP_CONTENT);
		btn_back_LayoutParam.setMargins(0, Utils.dpToPx(this, 15f), 0, Utils.dpToPx(this, 15f));
		btn_back_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btn_back_LayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btn_back.setLayoutParams(btn_back_LayoutParam);
		btn_back.setText("返回");
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		TextView tv_content = new TextView(this);
		tv_content.setId(3);
		// MATCH_PARENT fills the parent, but the BELOW and ABOVE rules cut the height down to the
		// gap between the title and the button.
		LayoutParams tv_content_LayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tv_content_LayoutParam.setMargins(Utils.dpToPx(this, 15f), Utils.dpToPx(this, 15f), Utils.dpToPx(this, 15f), 0);
		// The body sits below id 1 (the title) and above id 2 (the Back button), so changing
		// either view's id without changing these rules breaks the layout.
		tv_content_LayoutParam.addRule(RelativeLayout.BELOW, 1);
		tv_content_LayoutParam.addRule(RelativeLayout.ABOVE, 2);
		tv_content.setLayoutParams(tv_content_LayoutParam);
		tv_content.setText(privacy
				? "本游戏会读取设备信息、存储和位置，仅用于运行游戏、保存进度和展示广告。我们不会出售您的个人信息。您可以在系统设置中随时关闭这些权限。"
				: "本游戏供个人娱乐使用。请勿破解、修改或以其他方式干扰游戏的正常运行。游戏中的广告由第三方提供。继续使用即表示您接受本协议。");
		tv_content.setTextColor(Color.parseColor("#000000"));
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		// Lets the body scroll when its text is longer than that gap.
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());

		rl_main.addView(tv_title);
		rl_main.addView(btn_back);
		rl_main.addView(tv_content);
		setContentView(rl_main);
	}
}
