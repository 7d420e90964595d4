/*
 * Stand-in for StyleableToast (com.muddzdev.styleabletoast): a small working replacement, written
 * from the app's calls.
 */
package com.muddzdev.styleabletoast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short toast whose view is a rounded, coloured TextView.
 */
public class StyleableToast {

    public static class Builder {

        private final Context mContext;
        private String mText;
        private int mTextColor;
        private int mBackgroundColor;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder textColor(int textColor) {
            mTextColor = textColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        /** Shows the toast (made with Toast.makeText, so its text is the toast's text). */
        public void show() {
            Toast toast = Toast.makeText(mContext, mText, Toast.LENGTH_SHORT);
            float density = mContext.getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setColor(mBackgroundColor);
            background.setCornerRadius(20 * density);
            TextView view = new TextView(mContext);
            view.setText(mText);
            view.setTextColor(mTextColor);
            view.setBackground(background);
            int padH = (int) (16 * density);
            int padV = (int) (10 * density);
            view.setPadding(padH, padV, padH, padV);
            toast.setView(view);
            toast.show();
        }
    }
}
