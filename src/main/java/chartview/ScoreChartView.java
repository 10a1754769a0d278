/*
 * Draws the percentile lines and score points set through setScoreData. Both use the same
 * percent-to-height mapping, so a point lines up with the threshold line of the same value.
 */
package chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.es.es_edu.entity.Test_Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩位次走势：纵轴为位次百分比（0% 在最上），画出各水平线（前10%、前30%……），
 * 各次考试的点（xVal 为横轴文字，yVal 为百分比）连成折线。
 */
public class ScoreChartView extends View {

    private List<?> lineList = new ArrayList<>();
    private List<Test_Entity> scoreList = new ArrayList<>();
    private Paint linePaint;
    private Paint pointPaint;
    private Paint textPaint;

    public ScoreChartView(Context context) {
        super(context);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2f);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(Color.rgb(30, 144, 255));
        pointPaint.setStrokeWidth(4f);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(26f);
    }

    public void setScoreData(List<?> lineList, List<Test_Entity> scoreList) {
        this.lineList = lineList == null ? new ArrayList<>() : lineList;
        this.scoreList = scoreList == null ? new ArrayList<Test_Entity>() : scoreList;
        invalidate();
    }

    public List<Test_Entity> getScoreList() {
        return scoreList;
    }

    private static float percent(String text) {
        try {
            // Strips "%" and "前", so "前30%" reads as 30; a null or unparseable text falls to 0,
            // the top of the chart.
            return Float.parseFloat(text.replace("%", "").replace("前", "").trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 50f;
        float width = getWidth();
        float height = getHeight() - 2 * pad;
        for (Object line : lineList) {
            String label = String.valueOf(line);
            // Each entry is turned into text with String.valueOf and placed by its percent. A
            // 500-pixel view gives height 400, so "前30%" sits at 50 + 120 = 170, labelled at the
            // left edge.
            float y = pad + height * percent(label) / 100f;
            canvas.drawLine(pad, y, width - pad, y, linePaint);
            canvas.drawText(label, 0, y - 4, textPaint);
        }
        int n = scoreList.size();
        // Points start at 2 × pad to clear the line labels, and stepX spreads them so the last one
        // lands at width − pad.
        float stepX = n > 1 ? (width - 3 * pad) / (n - 1) : 0;
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < n; i++) {
            Test_Entity point = scoreList.get(i);
            float x = 2 * pad + stepX * i;
            // Percentages above 100 are capped, so a point never drops below the bottom padding.
            float y = pad + height * Math.min(percent(point.getYVal()), 100f) / 100f;
            if (i > 0) {
                canvas.drawLine(prevX, prevY, x, y, pointPaint);
            }
            canvas.drawCircle(x, y, 6f, pointPaint);
            if (point.getXVal() != null) {
                canvas.drawText(point.getXVal(), x - 20, getHeight() - 10, textPaint);
            }
            prevX = x;
            prevY = y;
        }
    }
}
