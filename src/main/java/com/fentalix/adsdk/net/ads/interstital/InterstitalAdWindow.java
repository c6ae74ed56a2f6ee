/*
 * Dialog that hosts an already inflated ad view inside a frame and adds a close button. The
 * Builder collects the context, the ad view and the click callback, and the window copies them at
 * construction. onCreate then inflates the dialog layout, attaches the ad view and sizes the
 * window. A close click is passed to the callback's onCancelClick, which is responsible for
 * dismissing the dialog.
 */
package com.fentalix.adsdk.net.ads.interstital;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentalix.adsdk.R;

//插屏原生广告窗口
public class InterstitalAdWindow extends Dialog implements View.OnClickListener {
    private Context mContext;
    private onButtonClick mButtonClick;
    private ImageView btn_close;
    private FrameLayout container;
    private View view;

    public InterstitalAdWindow(Builder builder) {
        // R.style.dialog is the theme applied to the dialog.
        super(builder.mContext, R.style.dialog);
        this.mContext=builder.mContext;
        this.mButtonClick=builder.mButtonClick;
        this.view=builder.view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitalad_dialog_layout);
        initView();
        initWindow();
    }

    private void initView(){
        btn_close=findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        container=findViewById(R.id.container);
        // Without a view set on the Builder, the dialog shows only its container and close button.
        if(view!=null){
            container.addView(view);
        }
    }

    private void initWindow() {
        // The transparent background makes only the content of the dialog layout visible around
        // the ad.
        Window dialogWindow = this.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();	//获取对话框当前的参数值
        DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
        // The window always gets portrait dimensions, with width the shorter screen side and
        // height the longer. For example, a 2340 by 1080 landscape screen gives width 1080 and
        // height 2340, the same as the 1080 by 2340 portrait screen.
        int widthPixels = (dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels);
        int heightPixels = (dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels);
        lp.width = widthPixels;	//宽高可设置具体大小
        lp.height = heightPixels;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_close){
            // The dialog does not dismiss itself here; it passes itself to the callback, and
            // InterstitalAd's callback dismisses it and reports onAdDismiss.
            mButtonClick.onCancelClick(this);
        }
    }

    public static class Builder {
        private Context mContext;
        private InterstitalAdWindow.onButtonClick mButtonClick;
        private View view;

        public Builder(Context mContext) {
            this.mContext = mContext;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setButtonClick(InterstitalAdWindow.onButtonClick mButtonClick) {
            this.mButtonClick = mButtonClick;
            return this;
        }

        /**
         * Each build creates a new dialog from the Builder's current values; the Builder can be
         * reused.
         */
        public InterstitalAdWindow build() {
            return new InterstitalAdWindow(this);
        }
    }

    /**
     * Only onCancelClick is called by this window, from the close button.
     */
    public interface onButtonClick {

        void onConfirmClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }
}
