/*
 * Supplies the title and info texts of each question item to TeachResAdapter, which gets the list,
 * keywords and item_tiku layout; every item is cast to TikuInfo.
 */
package j2;

import android.content.Context;

import com.es.es_edu.entity.tiku.TikuInfo;
import com.es.es_edu.ui.R;

import java.util.List;

import adapter.TeachResAdapter;

/**
 * 推荐试题列表：试题名（关键字标红）、浏览次数与收藏次数。
 */
public class TikuAdapter extends TeachResAdapter {

    public TikuAdapter(Context context, List<?> list, String keyWords) {
        super(context, list, keyWords, R.layout.item_tiku);
    }

    @Override
    protected String titleOf(Object item) {
        return ((TikuInfo) item).getQuestionsName();
    }

    @Override
    protected String infoOf(Object item) {
        TikuInfo tiku = (TikuInfo) item;
        // Example: 12 views and 3 saves give "浏览：12 | 收藏：3".
        return "浏览：" + tiku.getAccessCount() + " | 收藏：" + tiku.getCollectCount();
    }
}
