/*
 * Shows a full-screen grid of entries passed in by the caller and returns the position of the
 * tapped entry. initViews reads the list from the dataList extra, sizes the columns to the screen
 * width and orientation, and hands the list to BakMarkAdapter. A tap calls finishWithResult, while
 * the back image closes the screen without setting a result.
 */
package com.es.es_edu.ui.study.papermark;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.es.es_edu.ui.R;

import j2.BakMarkAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShowAllBakMarkListActivity extends AppCompatActivity {

    private BakMarkAdapter adapter = null;
    private ImageView backImage;
    private GridView gridView;
    private List dataList = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_all_bak_mark_list);
        initViews();
    }


    private void initViews() {
        dataList = new ArrayList();
        // The caller must pass a serializable List under dataList; this value replaces the empty
        // list created just above.
        dataList = (List) getIntent().getSerializableExtra("dataList");

        backImage = (ImageView) findViewById(R.id.imgBack);
        gridView = (GridView) findViewById(R.id.gridView);

        //获取手机屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        //区分方向设置列宽
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Three columns in portrait and six otherwise, each 8 px narrower than an even split;
            // a 1080 px wide portrait screen gives 1080 / 3 - 8 = 352 px.
            gridView.setColumnWidth(screenWidth / 3 - 8);
        } else {
            gridView.setColumnWidth(screenWidth / 6 - 8);
        }

        adapter = new BakMarkAdapter(this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishWithResult(position);
            }
        });
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 结束并返回数据
     */
    private void finishWithResult(int slctIndex) {
        // The caller receives the grid position under slctIndex with result code 101.
        Intent intent = new Intent();
        intent.putExtra("slctIndex", slctIndex);
        setResult(101, intent);
        finish();
    }

}
