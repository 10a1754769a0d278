/*
 * An Android screen that inflates its layout, registers itself with the app-wide activity stack,
 * then looks up its back image, score texts, order info text, PDF download button and recycler
 * view.
 */
package com.es.es_edu.ui.study.main;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.List;

import manager.ActivityStackManager;

public class ErrorPaperClassify extends AppCompatActivity {
    /**
     * Stays null until initViews runs in onCreate.
     */
    private List<Object> items = null;

    private ImageView backImage;
    private TextView scoreText;
    private TextView maxScoreText;
    private TextView orderInfoText;
    private Button downPdfButton;
    private RecyclerView recyclerView;

    private void initViews() {
        // Each call to initViews starts the list over as an empty ArrayList.
        items = new ArrayList<>();


        backImage = findViewById(R.id.imgBack);
        scoreText = findViewById(R.id.txtScore);
        maxScoreText = findViewById(R.id.txtMaxScore);

        orderInfoText = findViewById(R.id.txtOrderInfo);
        downPdfButton = findViewById(R.id.downPdf);

        recyclerView = findViewById(R.id.recyclerView);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_paper_classify);
        // Register this screen with the app-wide activity stack
        ActivityStackManager.getInstance().addActivity(this);
        // This must follow setContentView, because findViewById searches only the inflated layout
        // and would return null for every view before it.
        initViews();


    }
}
