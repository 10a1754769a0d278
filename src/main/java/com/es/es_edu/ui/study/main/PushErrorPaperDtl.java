/*
 * Shows the detail screen for a pushed error paper: it looks up the paper, score, difficulty and
 * knowledge views and wires three show/hide toggles. One toggle covers the answer image and the
 * other two cover the method images for pushed exams A and B. Each toggle switches its image
 * between shown and hidden and swaps the label text and arrow icon to match. The shown code fills
 * no data into the other views.
 */
package com.es.es_edu.ui.study.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import n5.ActivityCollector;

public class PushErrorPaperDtl extends AppCompatActivity {

	private ImageView backImage;
	private RecyclerView questionList;
	private ImageView paperImage;
	private TextView scoreText;
	private TextView upScoreText;
	private TextView difficultyText;
	private TextView knowledgeText;
	private LinearLayout unfoldAnswerLayout;
	private ImageView unfoldAnswerArrow;
	private TextView unfoldAnswerText;
	private ImageView answerImage;
	private ImageView pushExamAImage;
	private LinearLayout pushAnswerALayout;
	private ImageView pushUnfoldAArrow;
	private TextView pushUnfoldAText;
	private ImageView pushMethodAImage;
	private ImageView pushExamBImage;
	private LinearLayout pushAnswerBLayout;
	private ImageView pushUnfoldBArrow;
	private TextView pushUnfoldBText;
	private ImageView pushMethodBImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_error_paper_dtl);
		ActivityCollector.getInstance().addActivity(this);
		initViews();
	}

	private void initViews() {
		// Every view is looked up from activity_push_error_paper_dtl; a missing id would leave its
		// field null and make the listener setup below throw.
		this.backImage = (ImageView) findViewById(R.id.imgBack);
		this.questionList = (RecyclerView) findViewById(R.id.recyclerViewQt);
		this.paperImage = (ImageView) findViewById(R.id.imgPaper);
		this.scoreText = (TextView) findViewById(R.id.txtScore);
		this.upScoreText = (TextView) findViewById(R.id.txtUpScore);
		this.difficultyText = (TextView) findViewById(R.id.txtDifficulty);
		this.knowledgeText = (TextView) findViewById(R.id.txtKnowledge);
		this.unfoldAnswerLayout = (LinearLayout) findViewById(R.id.llUnfoldAnswer);
		this.unfoldAnswerArrow = (ImageView) findViewById(R.id.imgUnfoldAsw);
		this.unfoldAnswerText = (TextView) findViewById(R.id.txtUnfoldAsw);
		this.answerImage = (ImageView) findViewById(R.id.imgAnswer);
		this.pushExamAImage = (ImageView) findViewById(R.id.imgPushExamA);
		this.pushAnswerALayout = (LinearLayout) findViewById(R.id.llUnfoldPushAswA);
		this.pushUnfoldAArrow = (ImageView) findViewById(R.id.imgPushUnfoldA);
		this.pushUnfoldAText = (TextView) findViewById(R.id.txtPushUnfoldA);
		this.pushMethodAImage = (ImageView) findViewById(R.id.imgPushMethodA);
		this.pushExamBImage = (ImageView) findViewById(R.id.imgPushExamB);
		this.pushAnswerBLayout = (LinearLayout) findViewById(R.id.llUnfoldPushAswB);
		this.pushUnfoldBArrow = (ImageView) findViewById(R.id.imgPushUnfoldB);
		this.pushUnfoldBText = (TextView) findViewById(R.id.txtPushUnfoldB);
		this.pushMethodBImage = (ImageView) findViewById(R.id.imgPushMethodB);
		this.backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		this.unfoldAnswerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isShown is true only when the image and all of its ancestors are visible, so a
				// hidden parent sends every tap to the show branch.
				if (answerImage.isShown()) {
					answerImage.setVisibility(View.GONE);
					// Hiding sets the label to its expand prompt and the arrow to the collapsed
					// icon; showing sets the hide prompt and the expanded icon.
					unfoldAnswerText.setText("展开");
					unfoldAnswerArrow.setImageResource(R.mipmap.s_unfold_n);
				} else {
					answerImage.setVisibility(View.VISIBLE);
					unfoldAnswerText.setText("隐藏");
					unfoldAnswerArrow.setImageResource(R.mipmap.s_unfold_f);
				}
			}
		});
		// Same toggle for exam A's method image, using its own label and arrow.
		this.pushAnswerALayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pushMethodAImage.isShown()) {
					pushMethodAImage.setVisibility(View.GONE);
					pushUnfoldAText.setText("展开");
					pushUnfoldAArrow.setImageResource(R.mipmap.s_unfold_n);
				} else {
					pushMethodAImage.setVisibility(View.VISIBLE);
					pushUnfoldAText.setText("隐藏");
					pushUnfoldAArrow.setImageResource(R.mipmap.s_unfold_f);
				}
			}
		});
		// Same toggle for exam B's method image; the three toggles never affect each other.
		this.pushAnswerBLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pushMethodBImage.isShown()) {
					pushMethodBImage.setVisibility(View.GONE);
					pushUnfoldBText.setText("展开");
					pushUnfoldBArrow.setImageResource(R.mipmap.s_unfold_n);
				} else {
					pushMethodBImage.setVisibility(View.VISIBLE);
					pushUnfoldBText.setText("隐藏");
					pushUnfoldBArrow.setImageResource(R.mipmap.s_unfold_f);
				}
			}
		});
	}
}
