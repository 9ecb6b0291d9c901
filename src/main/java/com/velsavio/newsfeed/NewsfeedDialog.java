/*
 * Builds the news board as one full-screen view: a dimmed backdrop that absorbs touches holds a
 * panel with a header row (heading and close button) over a scrolling list, with a title and a
 * text for each message that newsfeed.getMessages(urgent) returns. The close button only calls
 * NewsfeedManager.NF_dismissBoard, and the dialog never removes itself. All the work, including
 * marking the shown messages read, happens in the constructor, so building the view counts as
 * showing it.
 */
package com.velsavio.newsfeed;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The board laid over the game: a dimmed backdrop with a panel listing the messages (only the
 * unread urgent ones for the urgent board) and a close control. Opening it marks the listed
 * messages read.
 */
public class NewsfeedDialog extends RelativeLayout
{
	public NewsfeedDialog(Activity activity, Newsfeed newsfeed, boolean urgent)
	{
		super(activity);
		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundColor(0xAA000000);
		// The backdrop takes the touches, so the game beneath gets none.
		setClickable(true);

		// This is 24 dp in pixels: at density 2.0 it is 48, so the panel sits 48 px from each edge
		// and pads its contents by 24.
		int margin = (int) (24 * activity.getResources().getDisplayMetrics().density);

		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(0xFFF2F2F2);
		panel.setPadding(margin / 2, margin / 2, margin / 2, margin / 2);
		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		panelParams.setMargins(margin, margin, margin, margin);
		addView(panel, panelParams);

		LinearLayout header = new LinearLayout(activity);
		header.setGravity(Gravity.CENTER_VERTICAL);
		TextView heading = new TextView(activity);
		heading.setText(urgent ? "Important news" : "News");
		heading.setTextSize(22);
		heading.setTypeface(Typeface.DEFAULT_BOLD);
		heading.setTextColor(0xFF202020);
		// Width 0 with weight 1 gives the heading all the width the close button leaves, which
		// pushes the button to the right edge.
		header.addView(heading, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NewsfeedManager.NF_dismissBoard();
			}
		});
		header.addView(close);
		panel.addView(header);

		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		ArrayList<Newsfeed.Message> shown = newsfeed.getMessages(urgent);
		for (Newsfeed.Message message : shown)
		{
			TextView title = new TextView(activity);
			title.setText(message.title);
			title.setTextSize(18);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			// Urgent titles stay red on the general board too.
			title.setTextColor(message.urgent ? 0xFFB00020 : 0xFF202020);
			title.setPadding(0, margin / 2, 0, 0);
			list.addView(title);
			TextView text = new TextView(activity);
			text.setText(message.text);
			text.setTextSize(15);
			text.setTextColor(0xFF404040);
			list.addView(text);
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(list);
		// Height 0 with weight 1 fills the panel below the header, so a long list scrolls while
		// the header stays in place.
		panel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		// Marks exactly the list built above; an empty list marks nothing.
		newsfeed.markRead(shown);
	}
}
