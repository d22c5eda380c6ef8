/*
 * Builds a title bar by inflating its layout into itself and configuring the back image, title,
 * right label, right image and shadow from XML attributes, all once in the constructor.
 * Afterwards, the getters hand out child views so callers can attach listeners, and the setters
 * toggle visibility or replace the title text.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.prilevel.app.R;

/**
 * Description:
 *      标题导航栏
 */
public class TopTitleBar extends LinearLayout {

    private ImageView leftTv;
    private TextView rightTv;
    private ImageView rightImg;
    private TextView titleTv;
    private RelativeLayout rootLayout;

    public TopTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // With attachToRoot true, the inflated children become children of this view, so the
        // findViewById lookups below can find them; the inflate must come before those lookups.
        LayoutInflater.from(context).inflate(R.layout.layout_top_title_bar, this,true);
        TypedArray ta = getContext().obtainStyledAttributes(attrs,R.styleable.TopTitleBar);
        //左按钮
        boolean hasLeftImg = ta.getBoolean(R.styleable.TopTitleBar_has_left_img,true);
        leftTv = findViewById(R.id.back_iv);
        // The attribute defaults to true, so the back image shows unless it is set to false.
        if(hasLeftImg){

            leftTv.setVisibility(View.VISIBLE);
        }else{
            leftTv.setVisibility(View.GONE);

        }

        rootLayout = findViewById(R.id.title_root_rl);

        // Opaque white is both the default and a sentinel: only a different color is applied, so
        // an explicit white keeps the layout's own color.
        int bgColor = ta.getColor(R.styleable.TopTitleBar_background_color,0xffffffff);
        int titleColor = ta.getColor(R.styleable.TopTitleBar_title_text_color,0xffffffff);

        if(bgColor != 0xffffffff){
            rootLayout.setBackgroundColor(bgColor);
        }
        //右按钮字
        String rightLabel = ta.getString(R.styleable.TopTitleBar_right_label);
        rightTv = findViewById(R.id.right_tv);
        // isEmpty covers both a missing attribute (null) and an empty string; either hides the
        // label.
        if(TextUtils.isEmpty(rightLabel)) {
            rightTv.setVisibility(View.GONE);
        }else{
            rightTv.setText(rightLabel);
            rightTv.setVisibility(View.VISIBLE);
        }
        //标题
        String title = ta.getString(R.styleable.TopTitleBar_title);
        titleTv = findViewById(R.id.title_tv);
        if(TextUtils.isEmpty(title)){
            titleTv.setVisibility(GONE);
        }else{
            titleTv.setVisibility(VISIBLE);
            titleTv.setText(title);
        }

        if(titleColor != 0xffffffff){
            titleTv.setTextColor(titleColor);
        }

        //右按钮图片
        int rightImgId = ta.getResourceId(R.styleable.TopTitleBar_right_img, -1);
        rightImg = findViewById(R.id.right_iv);
        // getResourceId returns -1 when no right image is given, which hides the right image view.
        if(rightImgId!=-1) {
            rightImg.setVisibility(View.VISIBLE);
            rightImg.setImageResource(rightImgId);
        }else{
            rightImg.setVisibility(View.GONE);
        }

        //阴影
        boolean shouldShowShadow = ta.getBoolean(R.styleable.TopTitleBar_shadow,false);
        View shadowLayout = findViewById(R.id.shadow_layout);
        if(shouldShowShadow){
            shadowLayout.setVisibility(View.VISIBLE);
        }else{
            shadowLayout.setVisibility(View.GONE);
        }

        //右按钮字 颜色
        int rightTvColor = ta.getColor(R.styleable.TopTitleBar_right_text_color,0xffffffff);
        // As an int, -1 equals 0xffffffff, so this is the same white sentinel as above.
        if(rightTvColor!=-1){
            rightTv.setTextColor(rightTvColor);
        }

        // Recycled only after every attribute has been read; the TypedArray must not be used past
        // this point.
        ta.recycle();
    }

    public ImageView getLeftImageView() {
        return leftTv;
    }

    public ImageView getRightImageView() {
        return rightImg;
    }

    public TextView getRightTextView() {
        return rightTv;
    }

    public void setLeftVisible(boolean visible) {
        if (leftTv != null) {
            leftTv.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Controls the right text label, while setRightVisible controls the right image.
     */
    public void setRightTvVisible(boolean boolValue){
        if(rightTv!=null){
            rightTv.setVisibility(boolValue ? VISIBLE : GONE);
        }
    }

    public void setRightVisible(boolean visible) {
        if (rightImg != null) {
            rightImg.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Only the text is set; if the title attribute was empty, the view stays GONE and the new text
     * does not show.
     */
    public void setTitle(String text){
        if(titleTv!=null){
            titleTv.setText(text);
        }
    }
}
