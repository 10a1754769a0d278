/*
 * Reuses ViewUserAdapter's row binding unchanged for the online-user list; only a constructor is
 * declared, and it passes the context and list through.
 */
package com.es.es_edu.adapter;

import android.content.Context;

import com.es.es_edu.entity.UserInfo_Entity;

import java.util.List;

/**
 * 在线用户列表。每行与 ViewUserAdapter 相同：头像、姓名、用户类别，学生和家长另显示年级(班级)。
 */
public class OnLineUserAdapter extends ViewUserAdapter {

    public OnLineUserAdapter(Context context, List<UserInfo_Entity> list) {
        super(context, list);
    }
}
