/*
 * Shows the people held in the static AddSchoolNotice.listOther, lets a tap toggle each entry's
 * selected flag while adding it to or removing it from that same static list, and labels the
 * confirm button with that list's size. Pressing confirm returns result code 200 and closes the
 * screen.
 */
package com.es.es_edu.ui.schoolnotice;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.es.es_edu.adapter.ChsOtherAdapter;
import com.es.es_edu.entity.UserInfo_Entity;
import com.es.es_edu.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ViewOtherActivity extends AppCompatActivity {

    private List<UserInfo_Entity> list = null;
    private ListView listView;
    private ChsOtherAdapter adapter;
    private Button btnConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_other);

        list = new ArrayList<UserInfo_Entity>();
        // From here on, list and AddSchoolNotice.listOther are one object, so the adapter, the
        // click handler and the button label all work on the same shared list.
        list = AddSchoolNotice.listOther;

        btnConfig = (Button) findViewById(R.id.btnConfig);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ChsOtherAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isSelected=list.get(position).isSelected();
                String mId=list.get(position).getId();
                if (isSelected) {
                    list.get(position).setSelected(false);
                    // Removes only the first entry whose id equals the tapped one, matching by id
                    // rather than by reference.
                    for (int i = 0; i < AddSchoolNotice.listOther.size(); i++) {
                        if (mId.equals(AddSchoolNotice.listOther.get(i).getId())) {
                            AddSchoolNotice.listOther.remove(i);
                            break;
                        }
                    }
                } else {
                    list.get(position).setSelected(true);
                    AddSchoolNotice.listOther.add(list.get(position));//添加已经选择的人员
                }
                //只需要改变按钮和刷新listview
                btnConfig.setText("确定(" + AddSchoolNotice.listOther.size()+ ")");

                adapter.notifyDataSetChanged();
            }
        });

        btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
            }
        });

        // Sets the label once at start so the count shows before any tap; for example, three
        // shared entries give "确定(3)".
        btnConfig.setText("确定(" + AddSchoolNotice.listOther.size() + ")");
    }

    private void setResult() {
        Intent intent = new Intent();

        // The intent carries no extras, so the caller gets only the code 200.
        setResult(200, intent);
        finish();
    }

}
