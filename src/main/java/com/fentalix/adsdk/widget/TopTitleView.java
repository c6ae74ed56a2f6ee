/*
 * Builds a title bar in code with three parts: a close cross in a square at the top left, a
 * single-line title that ends with an ellipsis when too long, and a one-dp divider along the
 * bottom. Taps on the cross go to the OnViewClick set through setOnClick, if one is set.
 */
package com.fentalix.adsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TopTitleView extends RelativeLayout {

    private int imgSize;
    private MobiCrossView ivClose;
    private TextView tvTitle;
    private OnViewClick callBack;

    public TopTitleView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // 45dp in pixels, truncated: 90 at density 2. It sizes the cross, the bar height and the
        // title margins.
        imgSize = (int) (getContext().getResources().getDisplayMetrics().density * 45);
        LayoutParams imageParams = new LayoutParams(imgSize, imgSize);
        ivClose = new MobiCrossView(getContext());// 关闭按钮
        ivClose.setLayoutParams(imageParams);
        // The cross draws from its own size value rather than its measured bounds, so this must
        // match its layout size.
        ivClose.setCloseSize(imgSize);
        ivClose.postInvalidate();
        tvTitle = new TextView(getContext());
        LayoutParams tvParams = new LayoutParams(LayoutParams.MATCH_PARENT, imgSize);
        // The left margin of 1.5 boxes (135 at density 2) clears the cross, and the right margin
        // is one box.
        tvParams.leftMargin = (int) (imgSize * 1.5);
        tvParams.rightMargin = imgSize;
        tvTitle.setLayoutParams(tvParams);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle.setSingleLine();
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        ivClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps before setOnClick do nothing.
                if (null != callBack) {
                    callBack.onCloseClick();
                }
            }
        });

        View view = new View(getContext());
        int lineHeight = (int) (getContext().getResources().getDisplayMetrics().density * 1);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(lineParams);
        view.setBackgroundColor(Color.parseColor("#c5c5c6"));

        this.addView(ivClose);
        this.addView(tvTitle);
        this.addView(view);
    }

    public void setOnClick(OnViewClick callBack) {
        this.callBack = callBack;
    }

    public void setTitle(String t) {
        // A null title leaves the current text unchanged.
        if (null != t) {
            tvTitle.setText(t);
        }
    }

    public interface OnViewClick {
        void onCloseClick();
    }
}
