/*
 * Builds the FAQ screen when it is created, from the FAQ sections in the shared initialization
 * data. onCreate walks each section and adds a styled title to faq_linear_layout. For each entry
 * in that section it then adds a 5 dp spacer and a FAQQuestion view. Each FAQQuestion shows a
 * question row with an arrow icon above a hidden answer. A single QuestionClickListener, shared by
 * the question text and the arrow, toggles the answer and swaps the arrow image to match.
 * logPageView reports the screen under TAG to the app's analytics tracker.
 */
package com.cyleto.spintowinslots.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleto.spintowinslots.R;
import com.cyleto.spintowinslots.SlotsActivity;
import com.cyleto.spintowinslots.SpinToWinSlots;
import com.cyleto.spintowinslots.model.initialize.Faq;
import com.cyleto.spintowinslots.model.initialize.FaqSection;
import com.cyleto.spintowinslots.model.initialize.InitializationData;
import com.cyleto.spintowinslots.model.initialize.Initialize;
import com.squareup.picasso.Picasso;

public class FAQActivity extends SlotsActivity {
	
	private static final String TAG = "FAQActivity";
	
	/**
	 * Uses the answer's visibility as the toggle state. GONE becomes VISIBLE with the down caret,
	 * and any other state (VISIBLE or INVISIBLE) becomes GONE with the right caret. It holds the
	 * application context, which Picasso uses to load the caret images.
	 */
	private static class QuestionClickListener implements View.OnClickListener {

		FAQQuestion q;
		Context context;
		
		public QuestionClickListener(FAQQuestion faqQuestion, Context context)	{
			this.q = faqQuestion;
			this.context = context;
		}
		
		@Override
		public void onClick(View view) {
			if (q.answer.getVisibility() == View.GONE)	{
				q.answer.setVisibility(View.VISIBLE);
				Picasso.with(context).load(R.drawable.carrat_down).into(q.arrow);
			} else {
				q.answer.setVisibility(View.GONE);
				Picasso.with(context).load(R.drawable.carrat_right).into(q.arrow);
			}
			
		}
	}
	
	/**
	 * A vertical layout whose first child is a FrameLayout that overlays the arrow on the question
	 * text, and whose second child is the answer. The faq field must be set before createQuestion
	 * runs, because createQuestion reads the question and answer from it.
	 */
	private static class FAQQuestion extends LinearLayout {

		FAQActivity parent;
		Faq faq;
		
		TextView question;
		TextView answer;
		ImageView arrow;
		
		void createQuestion()	{
			setOrientation(VERTICAL);
			LayoutParams lp = new LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);
			setLayoutParams(lp);
			
			FrameLayout fl = new FrameLayout(getContext());
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);
			fl.setLayoutParams(llp);
			addView(fl);
			
			arrow = new ImageView(getContext());
			// The context must be a SlotsActivity, because getPixelsInDPs is called on it;
			// building this view with any other context fails at this cast.
			SlotsActivity act = (SlotsActivity)getContext();
			Picasso.with(getContext().getApplicationContext()).load(R.drawable.carrat_right).into(arrow);
			// The arrow is 16 x 16 dp and sits at the frame's top-left, the FrameLayout default,
			// since no gravity is set for it.
			fl.addView(arrow, act.getPixelsInDPs(16.0f), act.getPixelsInDPs(16.0f));
			
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					act.getPixelsInDPs(390.0f),
	                ViewGroup.LayoutParams.WRAP_CONTENT);
			question = new TextView(getContext());
			// A 20 dp left margin leaves room for the 16 dp arrow plus a 4 dp gap before the
			// question text starts.
			flp.setMargins(act.getPixelsInDPs(20.0f), act.getPixelsInDPs(0.0f), 0, 0);
			flp.gravity = Gravity.CENTER_VERTICAL;
			question.setLayoutParams(flp);
			// Text size is given in points (1/72 inch each), not scaled pixels.
			question.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
			question.setTextColor(Color.parseColor("#e1e1e1"));
			question.setText(faq.getQuestion());
			
			question.setClickable(true);
			// The same listener instance is attached to both the text and the arrow, so tapping
			// either one toggles the same answer.
			OnClickListener listener = new QuestionClickListener(this, getContext().getApplicationContext());
			question.setOnClickListener(listener);
			
			arrow.setClickable(true);
			arrow.setOnClickListener(listener);
			
			fl.addView(question);

			LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
					 act.getPixelsInDPs(390.0f),
	                ViewGroup.LayoutParams.WRAP_CONTENT);
			answer = new TextView(getContext());
			llp1.setMargins(act.getPixelsInDPs(20.0f), act.getPixelsInDPs(0.0f), 0, 0);
			answer.setLayoutParams(llp1);
			answer.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.0f);
			answer.setTextColor(Color.parseColor("#f3db2c"));
			answer.setText(faq.getAnswer());
			// Answers start collapsed, so the first tap expands them and matches the right caret
			// loaded above.
			answer.setVisibility(View.GONE);
			addView(answer);
		}
		
		public FAQQuestion(Context context, Faq faq) {
			super(context);
			this.faq = faq;
			createQuestion();
		}

		public FAQQuestion(Context context, AttributeSet attrs, Faq faq) {
			super(context, attrs);
			this.faq = faq;
			createQuestion();
		}

		public FAQQuestion(Context context, AttributeSet attrs, int defStyle, Faq faq) {
			super(context, attrs, defStyle);
			this.faq = faq;
			createQuestion();
		}
		
		/**
		 * This constructor leaves faq null and never calls createQuestion, so the view has no
		 * children and question, answer and arrow stay null.
		 */
		public FAQQuestion(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
	
	InitializationData data;
	
	
	public void afterCreate() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);

		// Initialize.get(true) must return non-null data here, because getData and getFaqSections
		// are called on it directly.
		data = Initialize.get(true).getData();

		// Find the top level scroll layout that will contain our questions and answers
		LinearLayout layout = (LinearLayout)findViewById(R.id.faq_linear_layout);
		
		// Iterate through the list of FAQ sections
		for (FaqSection section: data.getFaqSections())	{
			Log.d("FAQ", "Adding section "+section.getTitle());
			// add the section name
			TextView sectionTitle = new TextView(this);
			sectionTitle.setTextColor(Color.parseColor("#f3db2c"));
			sectionTitle.setText(section.getTitle());
			sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PT, 12.0f);
			// Draws a shadow offset 1 px right and 1 px down with a 1 px blur, in black at alpha
			// 191 of 255 (about 75%).
			sectionTitle.setShadowLayer(1.0f, 1.0f, 1.0f, Color.argb(191,0,0,0));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			sectionTitle.setLayoutParams(lp);
			layout.addView(sectionTitle);
			
			// add the questions
			for (Faq faq: section.getFaqs())	{
				// The spacer goes before every question, including the first one, so it also
				// separates each section title from its first question.
				View v = new View(this);
				LinearLayout.LayoutParams spacelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPixelsInDPs(5.0f));
				v.setLayoutParams(spacelp);
				layout.addView(v);
				FAQQuestion q = new FAQQuestion(this, faq);
				layout.addView(q);
			}
		}
		
		// Invalidates and re-lays out the top-level layout once all section and question views are
		// added, so it is remeasured and redrawn with them.
		findViewById(R.id.faq_top_level_layout).invalidate();
		findViewById(R.id.faq_top_level_layout).requestLayout();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle action bar item clicks here. The action bar will
	    // automatically handle clicks on the Home/Up button, so long
	    // as you specify a parent activity in AndroidManifest.xml.
	    int id = item.getItemId();

	    //noinspection SimplifiableIfStatement
	    if (id == R.id.action_settings) {
	        // The settings item is consumed with no action taken.
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	@Override
	public void logPageView() {
	    Tracker t = ((SpinToWinSlots) getApplication()).getTracker(SpinToWinSlots.TrackerName.APP_TRACKER);
	    t.setScreenName(TAG);
	    t.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
