package com.zalnoza.medicinejd.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalnoza.medicinejd.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Renders text containing <img .../> tags into a TextView with inline images. Call order:
 * instanceOf(), from(activity), parseStringIntoText(), into().
 */
public class TextViewContainImgWrapper {

    static TextViewContainImgWrapper wrapper;
    StringConfig stringConfig;
    Activity mActivity;
    Bitmap errorBitmap;

    private TextViewContainImgWrapper() {
    }

    /**
     * One lazily created shared instance. Parsed state stays until from() is called again.
     */
    public static TextViewContainImgWrapper instanceOf() {
        if (wrapper == null) {
            wrapper = new TextViewContainImgWrapper();
        }
        return wrapper;
    }

    /**
     * Resets parsed state for a new text. The error bitmap is decoded only once, from the first
     * activity given, and reused afterwards.
     */
    public TextViewContainImgWrapper from(Activity activity) {
        stringConfig = new StringConfig();
        mActivity = activity;
        if (errorBitmap == null) {
            errorBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_do_exam_img_error);
        }
        return this;
    }

    /** 递归地把每个 <img .../> 替换为占位符 "@"，并记录其位置与图片地址 */
    public TextViewContainImgWrapper parseStringIntoText(final String contentString) {
        // Both markers are required, and the first "/>" must lie more than 3 chars after the first
        // "<img". Otherwise the text is treated as final. A null string throws here.
        if (contentString.indexOf("<img") != -1 && contentString.indexOf("/>") != -1 && contentString.indexOf("/>") - contentString.indexOf("<img") > 3) {
            final StringConfig.StringInnerConfig innerConfig = new StringConfig.StringInnerConfig();
            stringConfig.configs.add(innerConfig);
            String subString;
            innerConfig.start = contentString.indexOf("<img");
            // Cuts from "<img" through the first "/>", inclusive.
            subString = contentString.substring(innerConfig.start, contentString.indexOf("/>") + 2);
            // The URL is the part after the first '=', with quotes and "/>" stripped. For example,
            // "<img src='a.png'/>" gives "a.png". A second '=' inside the tag cuts the URL off
            // there.
            innerConfig.imgUrl = subString.split("=")[1].replace("'", "").replace("/>", "");
            // The tag becomes the single char "@", matched literally. Earlier tags are already
            // replaced, so each start is the index of its "@" in the final string.
            String result = contentString.replaceFirst(Pattern.quote(subString), "@");
            // Recursion depth equals the number of tags.
            parseStringIntoText(result);
        } else {
            stringConfig.resultString = contentString;
        }
        return this;
    }


    public TextViewContainImgWrapper into(final TextView targetView, int width, int height) {
        if (stringConfig.configs.size() != 0) {
            final ArrayList<String> imgUrls = new ArrayList<>();
            // Trailing empty pieces are dropped, so text made only of "@" gives zero pieces. In
            // that case only the first image is loaded, at index 0.
            String[] split = stringConfig.resultString.split("@");
            // Every callback adds its span to this one SpannableString, so each image that arrives
            // keeps the earlier ones.
            final SpannableString spannableString = new SpannableString(stringConfig.resultString);
            if (split.length == 0) {
                imgUrls.add(stringConfig.configs.get(0).imgUrl);
                Glide.with(mActivity).load(stringConfig.configs.get(0).imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Bitmap bitmap;
                        // A null resource falls back to the error bitmap.
                        if (resource == null) {
                            bitmap = errorBitmap;
                        } else {
                            bitmap = resource;
                        }
                        ImageSpan imgspan = new ImageSpan(mActivity, bitmap);
                        spannableString.setSpan(imgspan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        targetView.setText(spannableString);
                    }
                });
            } else {
                for (final StringConfig.StringInnerConfig innerConfig : stringConfig.configs) {
                    imgUrls.add(innerConfig.imgUrl);
                    Glide.with(mActivity).load(innerConfig.imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Bitmap bitmap;
                            if (resource == null) {
                                bitmap = errorBitmap;
                            } else {
                                bitmap = resource;
                            }
                            ImageSpan imgspan = new ImageSpan(mActivity, bitmap);
                            // The span covers exactly the one-char "@" placeholder.
                            spannableString.setSpan(imgspan, innerConfig.start, innerConfig.start + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            targetView.setText(spannableString);
                        }
                    });
                }
            }
            // The tag holds the URL list that the click handler reads back.
            targetView.setTag(imgUrls);
            // The text is shown at once with "@" placeholders, and images fill in as Glide
            // delivers them.
            targetView.setText(spannableString);
            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImgDialog((ArrayList<String>) v.getTag());
                }
            });
        } else {
            targetView.setText(stringConfig.resultString);
        }

        return this;
    }

    public void setListener() {

    }

    private void showImgDialog(final ArrayList<String> configs) {
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_img, null);
        final ViewPager vp_img = (ViewPager) view.findViewById(R.id.vp_img);
        // One page per image URL. Each page object is its ImageView, which is why the identity
        // check works.
        vp_img.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return configs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(mActivity);
                Glide.with(mActivity).load(configs.get(position)).into(iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        Dialog dialog = new Dialog(mActivity, R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Full width, 300 dp high, anchored to the bottom of the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(mActivity, 300));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }


    public static class StringConfig {
        public ArrayList<StringInnerConfig> configs = new ArrayList<>();

        public String resultString;

        public static class StringInnerConfig {
            public String imgUrl;
            public int start;
        }
    }
}
